/*
 * Walks the CRM Lead screen from the connect prompt to both switches turned on, checking after
 * each step what the server has stored. Each switch opens a confirmation dialog first. saved()
 * must stay unchanged while the dialog is open and change only after Confirm. The pair is
 * (lead_conversion_enabled, is_enabled), compared as text.
 */
package com.velterio.setonex.leads

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the screen does not scroll, and its last card sits below 470dp
class CrmLeadTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Reads the stored setting straight from the server. For example, it gives "true" to "false"
     * once only conversion is on.
     */
    private fun saved() = app.call("GET", "setonex/crm-leads/setting").let { it.field("lead_conversion_enabled") to it.field("is_enabled") }

    @Test
    fun connectPromptThenBothSwitchesEachConfirmedBeforeSaving() {
        // Registers a CRM account that the connect form can sign in with.
        SetonexStub.addCrmAccount("riya@crm.example", "crmpass")
        compose.openFromDrawer("CRM Lead")
        compose.waitForText("Connect with CRM required")
        compose.onNodeWithText("Connect with CRM").performClick()
        compose.onNodeWithText("CRM Email").performTextInput("riya@crm.example")
        compose.onNodeWithText("CRM Password").performTextInput("crmpass")
        compose.onNodeWithText("Connect").performClick()

        compose.waitForText("Enable lead conversion")
        // Only one toggle exists at this point, so isToggleable matches the conversion switch.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Enable lead conversion?")
        // Nothing is saved while the confirmation dialog is open.
        assertEquals("false" to "false", saved())
        compose.onNodeWithText("Confirm").performClick()
        // Matched as a substring, because the status line continues past this text.
        compose.waitForText("Enabled -- calls", substring = true)
        assertEquals("true" to "false", saved())

        // The second switch is turned on through its "Enable for now" button rather than a tap on
        // a toggle.
        compose.onNodeWithText("Enable for now").performClick()
        compose.waitForText("Enable automation?")
        assertEquals("true" to "false", saved())
        compose.onNodeWithText("Confirm").performClick()
        compose.waitForText("Enable automation")
        assertEquals("true" to "true", saved())
        // Both switches exist now, and both must read on.
        val switches = compose.onAllNodes(isToggleable()).assertCountEquals(2)
        switches[0].assertIsOn()
        switches[1].assertIsOn()
    }
}
