/*
 * Holds one lead candidate record for kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only convertedLeadId and messageText have defaults, so decoding throws when any other key is
 * missing; status needs no SerialName because its key already matches.
 */
@Serializable
data class LeadCandidateItem(
    @SerialName("lead_candidate_id")   val leadCandidateId: Long,
    @SerialName("phone_number")        val phoneNumber: String,
    @SerialName("contact_name")        val contactName: String,
    @SerialName("call_direction")      val callDirection: String,
    @SerialName("call_duration_sec")   val callDurationSec: Int,
    @SerialName("called_at")           val calledAt: String,
    @SerialName("whatsapp_send_status") val whatsappSendStatus: String,
    val status: String,
    @SerialName("converted_lead_id")   val convertedLeadId: Long? = null,
    @SerialName("created_at")          val createdAt: String,
    @SerialName("message_text")        val messageText: String? = null,
)
