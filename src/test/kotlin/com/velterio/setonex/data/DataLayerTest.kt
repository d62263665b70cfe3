/*
 * Tests the data layer three ways: apiCall turning thrown exceptions into ApiResult.Error values,
 * AuthInterceptor attaching the stored token and reacting to a 401, and the whole app returning to
 * login when the server stops accepting its session. SetonexStub.reset() is the shared trigger,
 * since it makes a token that worked a moment earlier get a 401. ApiCallTest needs no Android
 * runtime and runs on plain JUnit.
 */
package com.velterio.setonex.data

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.R
import com.velterio.setonex.data.local.TokenStore
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.AuthInterceptor
import com.velterio.setonex.data.remote.SessionEventBus
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.waitForText
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerializationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import retrofit2.HttpException
import retrofit2.Response
import stubs.SetonexStub

class ApiCallTest {
    @Test
    fun errorsCarryServerMessageAndCodeOrAReadableCause() = runBlocking {
        // The expected Error takes its message from the detail field and its code from the 409
        // status.
        val body = """{"detail":"Connect your CRM first"}""".toResponseBody("application/json".toMediaType())
        assertEquals(
            ApiResult.Error("Connect your CRM first", 409),
            apiCall<Unit> { throw HttpException(Response.error<Unit>(409, body)) },
        )
        // A network failure has no HTTP code, and its message only has to contain the exception's
        // text.
        val down = apiCall<Unit> { throw ConnectException("Connection refused") } as ApiResult.Error
        assertNull(down.code)
        assertTrue(down.message, "Connection refused" in down.message)
        // Malformed JSON maps to a fixed message and no code.
        assertEquals(
            ApiResult.Error("Unexpected response from the server"),
            apiCall<Unit> { throw SerializationException("bad json") },
        )
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthInterceptorTest {
    /**
     * Only AppRule is needed, because the interceptor is driven through a bare OkHttpClient rather
     * than the UI.
     */
    @get:Rule val app = AppRule(loggedIn = true)

    @Test
    fun sendsBearerTokenAndA401ClearsSessionAndEmits() = runBlocking {
        val store = TokenStore(app.app)
        val bus = SessionEventBus()
        // AuthInterceptor is the client's only interceptor, so both the Bearer header and the 401
        // handling below come from it alone.
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(store, bus)).build()
        val me = Request.Builder().url(app.app.getString(R.string.api_base_url) + "setonex/auth/me").build()
        // the stand-in answers /me only to a live session's Bearer token
        assertEquals(200, client.newCall(me).execute().use { it.code })

        // On the Unconfined dispatcher this starts collecting at once, before the 401 is produced.
        // The timeout turns a missing emission into a failure instead of a hang.
        val expired = async(Dispatchers.Unconfined) { withTimeout(5_000) { bus.sessionExpired.first() } }
        SetonexStub.reset()
        assertEquals(401, client.newCall(me).execute().use { it.code })
        expired.await()
        // The token must already be gone once the expiry event has been seen.
        assertNull(store.getAccessToken())
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionExpiryTest {
    private val app = AppRule(loggedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun aRejectedSessionIsClearedAndTheAppLandsOnLogin() {
        compose.waitForText("Become a partner")
        SetonexStub.reset() // the server forgets every session
        // Pressing the button makes a request with the old token, and its rejection must lead back
        // to the login screen.
        compose.onNodeWithText("Become a partner").performScrollTo().performClick()
        compose.waitForText("Sign in")
        assertNull(runBlocking { TokenStore(app.app).getAccessToken() })
    }
}
