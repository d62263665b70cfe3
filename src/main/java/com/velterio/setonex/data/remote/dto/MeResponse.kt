package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded by kotlinx.serialization from snake_case JSON keys; clientId and crmConnected may be
 * absent, falling back to null and false, while other missing fields fail decoding.
 */
@Serializable
data class MeResponse(
    @SerialName("user_id") val userId: Long,
    @SerialName("full_name") val fullName: String,
    val username: String,
    val email: String,
    @SerialName("mobile_no") val mobileNo: String,
    @SerialName("client_id") val clientId: Long? = null,
    @SerialName("crm_connected") val crmConnected: Boolean = false,
)
