/*
 * Drives the experimental auto-send screen through its consent flow against the server. Declining
 * leaves auto-send off. Agreeing, once the terms have loaded, turns it on, and Disable turns it
 * off again. Each step waits for a text that only the server's answer can produce, because the
 * screen loads its state asynchronously.
 */
package com.velterio.setonex.settings

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.WAIT
import com.velterio.setonex.templates.openCard
import com.velterio.setonex.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExperimentalAutoSendTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The rule chain runs AppRule outside the Compose rule. AppRule's setup therefore runs before
     * MainActivity is launched, and its teardown runs after the activity has closed.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun consentTurnsAutoSendOnAndDisableTurnsItOff() {
        compose.openCard("Experimental auto-send")
        compose.waitForText("Auto-send is off")
        tap("Enable")
        compose.waitForText("I agree")
        compose.onNodeWithText("Decline").performScrollTo().performClick()
        compose.waitForText("Auto-send is off")
        tap("Enable")
        compose.waitForText("I agree")
        // until the terms have loaded, the screen asks to try again, as a user then does
        compose.waitUntil(WAIT) {
            // Each poll taps again and waits for idle, so the error check sees the result of that
            // tap. The loop ends on the first poll that leaves no "Could not load terms" message.
            compose.onNodeWithText("I agree").performScrollTo().performClick()
            compose.waitForIdle()
            compose.onAllNodesWithText("Could not load terms", substring = true).fetchSemanticsNodes().isEmpty()
        }
        // back on the auto-send screen, which reads the setting from the server again
        compose.waitForText("Auto-send is on")
        tap("Disable")
        compose.waitForText("Auto-send is off")
        // a fresh screen reads it from the server
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.openCard("Experimental auto-send")
        compose.waitForText("Auto-send is off")
    }
}
