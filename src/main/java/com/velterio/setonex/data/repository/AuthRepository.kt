/*
 * Wraps the remote authentication endpoints and the local token store so callers receive ApiResult
 * values instead of raw responses. Login, sign-up OTP verification and CRM connection each run
 * through apiCall. On success they pass the LoginResponse to persistSession and return
 * Success(Unit). On error they return the error unchanged and store nothing. Sign-up and OTP
 * resend only relay the server reply, so no session is saved until the OTP is verified.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.local.TokenStore
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.ConnectCrmRequest
import com.velterio.setonex.data.remote.dto.LoginRequest
import com.velterio.setonex.data.remote.dto.LoginResponse
import com.velterio.setonex.data.remote.dto.SignupOtpResendRequest
import com.velterio.setonex.data.remote.dto.SignupOtpVerifyRequest
import com.velterio.setonex.data.remote.dto.SignupRequest
import com.velterio.setonex.data.remote.dto.SignupStartResponse

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

/**
 * The class holds no mutable fields of its own, so the one shared instance keeps all session state
 * in TokenStore.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: SetonexApi,
    private val tokenStore: TokenStore
) {
    val fullNameFlow: Flow<String?> = tokenStore.fullNameFlow
    val crmConnectedFlow: Flow<Boolean?> = tokenStore.crmConnectedFlow

    suspend fun isLoggedIn(): Boolean = tokenStore.isLoggedIn()

    suspend fun login(email: String, password: String): ApiResult<Unit> =
        when (val result = apiCall { api.login(LoginRequest(email, password)) }) {
            is ApiResult.Success -> {
                // The session is written before Success is returned, so a caller that sees Success
                // can already read the stored values. The response body itself is dropped.
                persistSession(result.data)
                ApiResult.Success(Unit)
            }
            is ApiResult.Error -> result
        }

    suspend fun logout() {
        // Logout is purely local: no API call is made, only the token store is cleared.
        tokenStore.clear()
    }

    /** Starts sign-up with the given account details. */
    suspend fun signup(
        fullName: String, username: String, email: String, mobileNo: String, password: String
    ): ApiResult<SignupStartResponse> =
        apiCall { api.signup(SignupRequest(fullName, username, email, mobileNo, password)) }

    /** Requests a new sign-up OTP for the given reference. */
    suspend fun resendSignupOtp(reference: String): ApiResult<SignupStartResponse> =
        apiCall { api.resendSignupOtp(SignupOtpResendRequest(reference)) }

    /** Verifies the sign-up OTP and stores the returned session. */
    suspend fun verifySignupOtp(reference: String, otp: String): ApiResult<Unit> =
        when (val result = apiCall { api.verifySignupOtp(SignupOtpVerifyRequest(reference, otp)) }) {
            is ApiResult.Success -> {
                persistSession(result.data)
                ApiResult.Success(Unit)
            }
            is ApiResult.Error -> result
        }

    /** Connects the CRM account and stores the resulting session. */
    suspend fun connectToCrm(crmEmail: String, crmPassword: String): ApiResult<Unit> =
        when (val connect = apiCall { api.connectCrm(ConnectCrmRequest(crmEmail, crmPassword)) }) {
            is ApiResult.Success -> {
                // A successful CRM connection returns a full LoginResponse, and its fields,
                // including crmConnected, overwrite the stored session.
                persistSession(connect.data)
                ApiResult.Success(Unit)
            }
            is ApiResult.Error -> connect
        }

    /**
     * This runs outside the apiCall lambda, so anything saveSession throws propagates to the
     * caller rather than becoming an ApiResult.Error.
     */
    private suspend fun persistSession(body: LoginResponse) {
        tokenStore.saveSession(
            accessToken = body.accessToken,
            userId = body.userId,
            clientId = body.clientId,
            fullName = body.fullName,
            email = body.email,
            crmConnected = body.crmConnected
        )
    }
}
