/*
 * Holds one pending follow-up entry decoded from JSON by kotlinx.serialization, mapping each
 * snake_case key to a property via @SerialName.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only message_text may be absent or null; calledAt stays an unparsed string.
 */
@Serializable
data class PendingFollowupItem(
    @SerialName("lead_candidate_id") val leadCandidateId: Long,
    @SerialName("phone_number") val phoneNumber: String,
    @SerialName("contact_name") val contactName: String,
    @SerialName("call_direction") val callDirection: String,
    @SerialName("called_at") val calledAt: String,
    @SerialName("message_text") val messageText: String? = null,
    @SerialName("follow_up_status") val followUpStatus: String
)
