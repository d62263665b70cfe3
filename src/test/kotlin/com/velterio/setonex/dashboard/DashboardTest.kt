/*
 * Exercises the signed-in dashboard: its summary cards, how they refresh after changes made in the
 * app or directly on the server, the navigation drawer, logout and the partner button. Each test
 * first waits for the "Become a partner" text as the sign that the dashboard has loaded, then acts
 * through Compose semantics. Moving the activity to CREATED and back to RESUMED simulates the app
 * being backgrounded and reopened.
 */
package com.velterio.setonex.dashboard

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.R
import com.velterio.setonex.WAIT
import com.velterio.setonex.data.local.TokenStore
import com.velterio.setonex.screenTexts
import com.velterio.setonex.waitForText
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardTest {
    /**
     * Used without arguments, and the tests reach the dashboard without going through sign-in.
     */
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun showsTheAccountsFiguresAndRefreshesThemAfterATemplateOrMediaIsAdded() {
        compose.waitForText("Become a partner")
        // Title and expected value pairs for a fresh account, checked two at a time by card.
        listOf("WhatsApp", "not_connected", "Templates", "0", "Media", "0", "Cooldown", "24 hours", "Experimental auto-send", "Off")
            .chunked(2).forEach { card(it[0], it[1]) }
        // a template saved in the app's editor
        compose.onNode(hasText("View") and hasParent(hasAnyChild(hasText("Templates")))).performScrollTo().performClick()
        // The editor is treated as ready once any editable text field exists.
        compose.waitUntil(WAIT) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Thanks for calling!")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForText("Template saved")
        compose.onNodeWithContentDescription("Back").performClick()
        // The new template must be counted on returning, without any manual refresh.
        card("Templates", "1")
        // a media item uploaded from another device shows once the app is back in front
        val file = byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType())
        OkHttpClient().newCall(
            Request.Builder().url(app.app.getString(R.string.api_base_url) + "setonex/media")
                .header("Authorization", "Bearer ${app.token()}")
                .post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "logo.png", file).build())
                .build()
        ).execute().close()
        // The new media count is expected only after this pause and resume.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        card("Media", "1")
        // Templates is checked again so the reload must also keep the earlier count.
        card("Templates", "1")
    }

    @Test
    fun drawerShowsTheUsersNameAndOpensBothLeadScreens() {
        compose.waitForText("Become a partner")
        compose.onNodeWithContentDescription("Menu").performClick()
        // The drawer header must show the signed-in account's display name.
        compose.onNodeWithText("Riya Sharma").assertIsDisplayed()
        compose.onNodeWithText("Setonex Lead").performClick()
        // A pushed screen swaps the Menu icon for Back, and waiting for both conditions avoids
        // acting mid-transition.
        compose.waitUntil(WAIT) { shown("Back") && !shown("Menu") }
        compose.waitForText("No pending leads")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(WAIT) { shown("Menu") }
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("CRM Lead").performClick()
        compose.waitUntil(WAIT) { shown("Back") && !shown("Menu") }
        compose.waitForText("Connect with CRM required")
    }

    @Test
    fun logoutReturnsToLoginAndBackLeavesTheApp() {
        compose.waitForText("Become a partner")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Logout").performClick()
        compose.waitForText("Sign in")
        // Logout must also clear the stored access token, not just change screens.
        assertNull(runBlocking { TokenStore(app.app).getAccessToken() })
        compose.activityRule.scenario.onActivity {
            // Back on the login screen must finish the activity, proving no signed-in screen is
            // left underneath it.
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue("back reopened a signed-in screen", it.isFinishing)
        }
    }

    @Test
    fun becomingAPartnerShowsTheNewState() {
        compose.waitForText("Become a partner")
        compose.onNodeWithText("Become a partner").performScrollTo().performClick()
        compose.waitForText("You are a partner")
        // the stand-in keeps it: a refresh on resume still shows it
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("You are a partner")
        // The button disappears once the account is a partner.
        compose.onNodeWithText("Become a partner").assertDoesNotExist()
    }

    /** Waits until the dashboard card [title] shows [value]. */
    private fun card(title: String, value: String) = compose.waitUntil(WAIT) {
        // The screen texts must contain title, value and View next to each other. For example
        // [..., "Media", "1", "View", ...] satisfies card("Media", "1"), but a stale value or any
        // extra text between them does not.
        Collections.indexOfSubList(compose.screenTexts(), listOf(title, value, "View")) >= 0
    }

    /**
     * True while at least one node has this content description, whether or not it is visible on
     * screen.
     */
    private fun shown(description: String) =
        compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty()
}
