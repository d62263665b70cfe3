/*
 * Edits the cooldown settings three times through the screen. After each save it checks the
 * dashboard's Cooldown card and the form shown on reopening. Preset hours are chosen by tapping
 * their labels, Custom takes a decimal in a text field, and the Automation and Missed calls
 * switches are read with assertIsOn and assertIsOff.
 */
package com.velterio.setonex.settings

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.templates.inCard
import com.velterio.setonex.templates.openCard
import com.velterio.setonex.templates.waitFor
import com.velterio.setonex.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CooldownSettingsTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Scrolls to the node before clicking, so controls below the visible area can be reached.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun saveAndLeave() {
        tap("Save")
        compose.waitForText("Settings saved")
        tap("Back")
    }

    @Test
    fun settingsLoadTakePresetAndCustomHoursAndSave() {
        compose.openCard("Cooldown")
        compose.waitForText("Custom")
        // Freshly loaded defaults are the 24h preset, automation off and missed calls on.
        compose.onNodeWithText("24h").assertIsSelected()
        compose.onNodeWithText("Automation").assertIsOff()
        compose.onNodeWithText("Missed calls").assertIsOn()
        tap("12h")
        saveAndLeave()
        compose.waitFor(inCard("Cooldown", "12 hours"))

        compose.openCard("Cooldown")
        compose.waitForText("Custom")
        compose.onNodeWithText("12h").assertIsSelected()
        tap("Custom")
        // Custom hours accept a fraction, and 6.5 must come back as "6.5 hours" on the card.
        compose.onNode(hasSetTextAction()).performTextReplacement("6.5")
        // Tapping turns Missed calls from on to off, which is checked after reopening.
        tap("Missed calls")
        saveAndLeave()
        compose.waitFor(inCard("Cooldown", "6.5 hours"))

        compose.openCard("Cooldown")
        // Waiting for 6.5 confirms the custom value was loaded back into the field.
        compose.waitForText("6.5")
        compose.onNodeWithText("Custom").assertIsSelected()
        compose.onNodeWithText("Missed calls").assertIsOff()
    }
}
