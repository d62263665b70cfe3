/*
 * Holds one call event record for JSON exchange through kotlinx.serialization, mapping snake_case
 * keys to Kotlin properties.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the last three fields default to null, so they may be missing from the JSON; if any other
 * key is absent, decoding throws.
 */
@Serializable
data class CallEventItem(
    @SerialName("lead_candidate_id") val leadCandidateId: Long,
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("contact_name") val contactName: String,
    @SerialName("call_direction") val callDirection: String,
    @SerialName("call_duration_sec") val callDurationSec: Int,
    @SerialName("called_at") val calledAt: String,
    @SerialName("cooldown_result") val cooldownResult: String,
    @SerialName("whatsapp_send_status") val whatsappSendStatus: String,
    @SerialName("whatsapp_send_error") val whatsappSendError: String? = null,
    @SerialName("follow_up_status") val followUpStatus: String? = null,
    @SerialName("message_text") val messageText: String? = null,
)
