/*
 * Covers the Setonex Lead list: candidates created from call events, sending a template through
 * the messaging app, converting and excluding rows, and which row action each CRM state shows.
 * Call events and templates are posted to the server before the screen opens, and results are read
 * back by lead candidate id. Robolectric's package manager shadow fakes which apps are installed,
 * and the activity shadow records started intents instead of launching them.
 */
package com.velterio.setonex.leads

import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.WAIT
import com.velterio.setonex.screenTexts
import com.velterio.setonex.waitForText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetonexLeadTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Returns the follow_up_status of the call event for this candidate. The id is compared as
     * text because field returns primitive content.
     */
    private fun followUpStatus(id: Long) = app.call("GET", "setonex/calls/events").jsonObject.getValue("items").jsonArray
        .first { it.field("lead_candidate_id") == id.toString() }.field("follow_up_status")

    /**
     * Queries with status=all so a candidate's status can still be read after it leaves the
     * pending list.
     */
    private fun candidateStatus(id: Long) = app.call("GET", "setonex/leads/candidates?status=all").jsonObject.getValue("items")
        .jsonArray.first { it.field("lead_candidate_id") == id.toString() }.field("status")

    /**
     * Waits for firstRow so the list has loaded before the test acts on it.
     */
    private fun openLeads(firstRow: String) {
        compose.openFromDrawer("Setonex Lead")
        compose.waitForText(firstRow)
    }

    @Test
    fun listsPendingCandidatesFromCallEvents() {
        app.callEvent("+919811111111", "Anil Kumar")
        app.callEvent("+919822222222", "Bala Iyer")
        openLeads("Anil Kumar")
        compose.onNodeWithText("Bala Iyer").assertExists()
        // Rows must show the phone number as well as the contact name.
        compose.onNodeWithText("+919811111111").assertExists()
    }

    @Test
    fun sendOpensWhatsappAndRecordsDispatch() {
        // Makes the messaging app look installed, so Send starts an intent instead of showing the
        // notice.
        shadowOf(app.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        // Creates the template whose body becomes the message text in the intent.
        app.post("setonex/templates", """{"name":"Thanks","body_text":"Thanks for calling"}""", app.token())
        val id = app.callEvent("+919811111111", "Anil Kumar")
        openLeads("Anil Kumar")
        compose.onNodeWithText("Send").performClick()
        // the app's coroutines resume on the main looper, which only the compose rule's idling drives here
        compose.waitUntil(WAIT) { compose.waitForIdle(); followUpStatus(id) == "dispatched" }
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals("com.whatsapp", intent.`package`)
        // The leading + is dropped from the phone number, and the spaces in the body become %20.
        assertEquals("https://api.whatsapp.com/send?phone=919811111111&text=Thanks%20for%20calling", intent.dataString)
    }

    @Test
    fun sendWithoutWhatsappShowsNoticeAndDispatchesNothing() {
        // No messaging package is installed here, so Send must stop at the notice and leave the
        // event pending.
        val id = app.callEvent("+919811111111", "Anil Kumar")
        openLeads("Anil Kumar")
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("WhatsApp isn't installed on this device.")
        assertNull(shadowOf(compose.activity).nextStartedActivity)
        assertEquals("pending", followUpStatus(id))
    }

    @Test
    fun convertWithCommentAndExcludeRemoveTheRows() {
        app.connectCrm()
        // Conversion on with automation off is the state in which rows offer Convert, as
        // rowActionFollowsServerFlags shows.
        app.crmSetting(isEnabled = false, conversion = true)
        val anil = app.callEvent("+919811111111", "Anil Kumar")
        val bala = app.callEvent("+919822222222", "Bala Iyer")
        openLeads("Bala Iyer")
        compose.onAllNodesWithText("Convert")[0].performClick() // newest first: Bala
        compose.onNodeWithText("Comment").performTextInput("Wants a demo")
        // The dialog's button is also labelled Convert, so the match is limited to nodes inside
        // the dialog.
        compose.onNode(hasText("Convert") and hasAnyAncestor(isDialog())).performClick()
        // The converted row disappears from the list.
        compose.waitUntil(WAIT) { compose.onAllNodesWithText("Bala Iyer").fetchSemanticsNodes().isEmpty() }
        assertEquals("converted", candidateStatus(bala))

        // Only one row is left, so exactly one Exclude button exists.
        compose.onNodeWithText("Exclude").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitForText("No pending leads")
        assertEquals("excluded", candidateStatus(anil))
    }

    @Test
    fun rowActionFollowsServerFlags() {
        app.callEvent("+919811111111", "Anil Kumar")
        // Opens the list, records which of the three actions the row shows, and goes back so the
        // next call starts from the dashboard again.
        fun action(): List<String> {
            openLeads("Anil Kumar")
            val shown = compose.screenTexts().filter { it in setOf("Convert", "Connect CRM", "Enable") }
            compose.onNodeWithContentDescription("Back").performClick()
            return shown
        }
        // Unlinked rows offer Connect CRM. Once linked they offer Enable, and with conversion on
        // they offer Convert.
        assertEquals(listOf("Connect CRM"), action())
        app.connectCrm()
        assertEquals(listOf("Enable"), action())
        app.crmSetting(isEnabled = false, conversion = true)
        assertEquals(listOf("Convert"), action())
    }
}
