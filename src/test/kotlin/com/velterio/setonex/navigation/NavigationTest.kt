/*
 * Opens every dashboard card, the Connect CRM button and both lead items in the drawer. After
 * each, it checks that the new screen replaced the dashboard and that system back returns to it.
 * visit runs the shared checks: Menu gone and Back present, the screen's title shown, then the
 * reverse after back, with the drawer closed.
 */
package com.velterio.setonex.navigation

import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.WAIT
import com.velterio.setonex.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun everyDashboardCardAndDrawerItemOpensItsScreenAndBackReturns() {
        compose.waitForText("Become a partner")
        listOf(
            "WhatsApp" to "Connect WhatsApp", "Templates" to "Message Template", "Media" to "Media Library",
            "Cooldown" to "Cooldown Settings", "Experimental auto-send" to "Experimental (Auto-send)",
        ).forEach { (card, title) ->
            visit(title) { compose.onNode(hasText("View") and hasParent(hasAnyChild(hasText(card)))).performScrollTo().performClick() }
        }
        visit("Connect with CRM") { compose.onNodeWithText("Connect CRM").performScrollTo().performClick() }
        listOf("Setonex Lead", "CRM Lead").forEach { item ->
            visit(item) {
                // The drawer is opened again each time, because back leaves it closed.
                compose.onNodeWithContentDescription("Menu").performClick()
                compose.onNodeWithText(item).performClick()
            }
        }
    }

    /** Opens a screen from the dashboard, checks it is shown in place of the dashboard, presses back. */
    private fun visit(title: String, open: () -> Unit) {
        open()
        compose.waitUntil(WAIT) { !shown("Menu") && shown("Back") }
        compose.waitForText(title)
        // Back is sent through the dispatcher, as the system back key would, rather than by
        // tapping the screen's Back icon.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(WAIT) { shown("Menu") && !shown("Back") }
        // The drawer's Logout item must not be displayed, which shows back did not reopen the
        // drawer.
        compose.onNodeWithText("Logout").assertIsNotDisplayed()
    }

    /**
     * True while at least one node has this content description, whether or not it is visible on
     * screen.
     */
    private fun shown(description: String) =
        compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty()
}
