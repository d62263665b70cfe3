/*
 * Checks the WhatsApp connect screen against changes to the session on the server. The first test
 * logs an app-sourced diagnostic, opens the screen, waits for the QR and plays the phone's scan.
 * It then expects the connected details and only the node-sourced events. The second test links a
 * session before the screen opens and presses Reconnect. It then checks over the API that a new
 * session waits for a QR and that the log records a forced start.
 */
package com.velterio.setonex.whatsapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.WAIT
import com.velterio.setonex.leads.call
import com.velterio.setonex.leads.field
import com.velterio.setonex.screenTexts
import com.velterio.setonex.waitForText
import kotlinx.serialization.json.jsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WhatsappConnectTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /** From the dashboard's WhatsApp card (the first "View"). */
    private fun openConnect() {
        compose.waitForText("WhatsApp")
        // Relies on the WhatsApp card's View being the first View on the dashboard.
        compose.onAllNodesWithText("View")[0].performScrollTo().performClick()
    }

    private fun waitForQr() = compose.waitUntil(WAIT) {
        compose.onAllNodesWithContentDescription("WhatsApp link QR code").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun scanMovesToConnectedWithDetailsAndNodeDiagnostics() {
        // Logged before the screen opens; the assertFalse below shows the screen leaves this
        // app-sourced entry out of its list.
        app.post("setonex/diagnostics/log", """{"event_type":"app_note","message":"Logged by the app"}""", app.token())
        openConnect()
        waitForQr()
        // Without an email, the scan applies to the only session waiting for a QR, which is the
        // one the screen started.
        SetonexStub.scanQr()
        compose.waitForText("WhatsApp Connected!")
        // Four node events are expected: starting the session logs session_started and qr_issued,
        // and the scan adds qr_scanned and connected. The app's own note is not counted.
        compose.waitForText("4 events")
        compose.waitForText("Riya Sharma")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Riya Sharma", "Active", "qr_scanned", "session_started")))
        // Only the start of each text is compared, so any text after the number on that line still
        // passes.
        assertTrue(texts.any { it.startsWith("+919876543210") })
        assertFalse("Logged by the app" in texts)
    }

    @Test
    fun reconnectStartsForcedSession() {
        // The session is started and scanned before the screen opens, so the screen comes up
        // connected and shows Reconnect.
        app.post("setonex/whatsapp/session/start", "{}", app.token())
        SetonexStub.scanQr()
        openConnect()
        compose.waitForText("Reconnect WhatsApp")
        compose.onNodeWithText("Reconnect WhatsApp").performScrollTo().performClick()
        waitForQr()
        // The forced start has replaced the connected session with a new one that waits for a
        // scan.
        assertEquals("qr_waiting", app.call("GET", "setonex/whatsapp/session/status").field("status"))
        // The log is read newest first; a message ending in "(forced)" is written only when the
        // start request asks for force.
        assertTrue(app.call("GET", "setonex/diagnostics/log").jsonArray.any { it.field("message").endsWith("(forced)") })
    }
}
