/*
 * Serializable reply with a status string and a lead_id that decodes to null when absent.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConvertLeadResponse(
    val status: String,
    @SerialName("lead_id") val leadId: Long? = null
)
