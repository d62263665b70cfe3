package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Returned by login, verify-otp and connect-crm. Missing client_id or crm_connected decode as null
 * and false; every other key is required.
 */
@Serializable
data class LoginResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("user_id") val userId: Long,
    @SerialName("client_id") val clientId: Long? = null,
    @SerialName("full_name") val fullName: String,
    val email: String,
    @SerialName("crm_connected") val crmConnected: Boolean = false,
)
