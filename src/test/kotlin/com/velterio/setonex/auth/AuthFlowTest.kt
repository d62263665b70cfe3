/*
 * Drives sign-in, sign-up with SMS verification, and logout through MainActivity under Robolectric
 * against SetonexStub. Each class chains AppRule outside the compose rule, so the backend, storage
 * and optional session exist before the activity launches. AuthFlowTest starts signed out and
 * StoredSessionStartTest starts signed in. The type and tap helpers find nodes by their visible
 * text, and signIn is internal so other test files in the module can reuse it.
 */
package com.velterio.setonex.auth

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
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

/** [scroll]: the screen scrolls (sign-up), so bring the node into view first. */
private fun AndroidComposeTestRule<*, *>.type(label: String, text: String, scroll: Boolean = false) =
    onNodeWithText(label).apply { if (scroll) performScrollTo() }.performTextInput(text)

/**
 * onNodeWithText needs exactly one matching node, so the action fails when the text is missing or
 * shared by several nodes.
 */
private fun AndroidComposeTestRule<*, *>.tap(text: String, scroll: Boolean = false) =
    onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()

/**
 * Assumes the login screen is already showing, and it does not wait for the result.
 */
internal fun AndroidComposeTestRule<*, *>.signIn(email: String, password: String) {
    type("Email", email)
    type("Password", password)
    tap("Sign in")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthFlowTest {
    private val app = AppRule(loggedIn = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * outerRule makes AppRule wrap the compose rule, so all setup finishes before the activity is
     * created.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun withoutSessionSplashLeadsToLogin() {
        compose.waitForText("Sign in")
        compose.onNodeWithText("Email").assertExists()
    }

    /**
     * Tapping Sign in without a password produces the empty-field message. A wrong password then
     * gets past that local check and brings back the rejection message.
     */
    @Test
    fun emptyFieldAndWrongPasswordShowTheirMessages() {
        compose.waitForText("Sign in")
        compose.type("Email", EMAIL)
        compose.tap("Sign in")
        compose.waitForText("Enter your email and password")
        compose.type("Password", "wrong-password")
        compose.tap("Sign in")
        compose.waitForText("Invalid email or password")
    }

    private fun signUpUntilVerification(mobile: String) {
        compose.waitForText("Sign in")
        compose.tap("Sign up")
        compose.waitForText("Create account")
        // Each field is scrolled into view before typing because the sign-up form scrolls.
        listOf(
            "Full name" to "Dev Patel", "Username" to "dev", "Email" to "dev@example.com",
            "Mobile number" to mobile, "Password" to "pass1234", "Confirm password" to "pass1234",
        ).forEach { (label, text) -> compose.type(label, text, scroll = true) }
        compose.tap("Sign up", scroll = true)
        compose.waitForText("Verify your mobile")
        // Matched as a substring because the number sits inside a longer sentence.
        compose.onNodeWithText("sent to $mobile", substring = true).assertExists()
    }

    @Test
    fun signUpWithSmsCodeThenLogInAgainLandsOnDashboard() {
        val mobile = "+919812345678"
        signUpUntilVerification(mobile)
        // The code comes from SetonexStub's record of codes sent to this number, and the !! fails
        // if none was sent.
        compose.type("Verification code", SetonexStub.lastOtp(mobile)!!)
        compose.tap("Verify")
        compose.waitForText("Dashboard")

        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Logout").performClick()
        compose.waitForText("Sign in")
        compose.signIn("dev@example.com", "pass1234")
        compose.waitForText("Dashboard")
    }

    @Test
    fun verificationShowsANumberWithSpacesAsTypedAndBackReturnsToLogin() {
        // The number is passed with spaces, and the helper's substring check confirms the
        // verification screen shows it exactly as typed.
        signUpUntilVerification("+91 98123 45678")
        compose.tap("Back")
        compose.waitForText("Welcome back")
        // Back must return to the login screen, with the sign-up form gone from the tree.
        compose.onNodeWithText("Create account").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoredSessionStartTest {
    private val app = AppRule(loggedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun withStoredSessionSplashGoesStraightToDashboard() {
        // Reaching Dashboard without any sign-in input shows the stored session was used, and the
        // check below rules out a pass through login.
        compose.waitForText("Dashboard")
        compose.onNodeWithText("Sign in").assertDoesNotExist()
    }
}
