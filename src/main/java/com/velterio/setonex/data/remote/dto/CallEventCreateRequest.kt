/*
 * Holds one call event as a serializable body, where only the phone number and call direction lack
 * defaults and must be supplied.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * callDirection accepts any String, and calledAt stays null unless set.
 */
@Serializable
data class CallEventCreateRequest(
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("contact_name") val contactName: String = "",
    @SerialName("call_direction") val callDirection: String,
    @SerialName("call_duration_sec") val callDurationSec: Int = 0,
    @SerialName("called_at") val calledAt: String? = null,
)
