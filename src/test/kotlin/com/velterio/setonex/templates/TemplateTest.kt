/*
 * Walks one template from editing to activation: typing a body, an over-long replacement that is
 * rejected, attaching a picked PDF, saving, previewing, sending a test and finally Save &
 * Activate. The test send is refused at first because no WhatsApp session is linked. The test then
 * starts a session through the API and plays the QR scan for the EMAIL account, after which the
 * same Send succeeds. The final checks read the dashboard: auto-send shows On and the template
 * count is still 1.
 */
package com.velterio.setonex.templates

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.velterio.setonex.AppRule
import com.velterio.setonex.EMAIL
import com.velterio.setonex.MainActivity
import com.velterio.setonex.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplateTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun templateWithFileIsPreviewedTestedAndActivated() {
        compose.openCard("Templates")
        compose.waitForText("Attach file")
        val body = "Thanks for calling! Here is our brochure."
        compose.onNode(hasSetTextAction()).performTextInput(body)
        // a text over the limit is refused whole
        compose.onNode(hasSetTextAction()).performTextReplacement("x".repeat(1001))
        // The counter still reads 41/1000 for the 41-character body, which shows the
        // 1001-character text replaced nothing.
        compose.onNodeWithText("${body.length}/1000").assertExists()
        compose.onNodeWithText("Attach file").performClick()
        // This must follow the Attach file tap, because pickFile answers the picker request that
        // the tap started.
        compose.pickFile("brochure.pdf", ByteArray(2048) { 7 })
        compose.waitForText("brochure.pdf")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForText("Template saved")

        compose.onNodeWithText("Preview").performScrollTo().performClick()
        compose.waitForText("10:30 AM")
        // The Attach file button disappearing shows that the preview has replaced the editor.
        compose.waitGone("Attach file")
        compose.onNodeWithText(body).assertExists()
        compose.onNodeWithText("brochure.pdf").assertExists()

        compose.onNodeWithText("Send Test Message").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("+919800000002")
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("WhatsApp is not connected; link your WhatsApp first")
        // Starts a session with the user's token and scans its QR for the EMAIL account, so the
        // retried Send finds a connected session.
        app.post("setonex/whatsapp/session/start", "{}", app.token())
        SetonexStub.scanQr(EMAIL)
        compose.onNodeWithText("Send").performClick()
        compose.waitForText("Test message sent!")
        // hasText matches the whole text, so this waits only for the dialog's Send button to go;
        // "Send Test Message" does not count.
        compose.waitGone("Send")

        compose.onNodeWithText("Save & Activate").performScrollTo().performClick()
        compose.waitFor(inCard("Experimental auto-send", "On"))
        compose.onNode(inCard("Templates", "1")).assertExists()
    }
}
