/*
 * OkHttp interceptor that reads the access token from TokenStore on every request and attaches it
 * as a bearer header. When a request that carried a token gets 401, it wipes the stored session
 * and signals SessionEventBus so the UI can return to login.
 */
package com.velterio.setonex.data.remote

import com.velterio.setonex.data.local.TokenStore
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored bearer token to every request. A 401 to a request that carried a token clears
 * the stored session and emits sessionExpired; a 401 without a token (e.g. a wrong password at
 * login) is passed back untouched.
 */
class AuthInterceptor @Inject constructor(
    private val tokenStore: TokenStore,
    private val sessionEventBus: SessionEventBus,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp calls this on its own threads, so blocking on the DataStore read is safe here.
        val token = runBlocking { tokenStore.getAccessToken() }
        val request = if (token != null) {
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            chain.request()
        }
        val response = chain.proceed(request)
        // The 401 response is still returned, so the caller's apiCall reports it as an HTTP 401
        // Error as well.
        if (response.code == 401 && token != null) {
            runBlocking { tokenStore.clear() }
            sessionEventBus.notifySessionExpired()
        }
        return response
    }
}
