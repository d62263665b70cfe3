/*
 * Decodes a lead candidate list response: the items, a total count, and flags for CRM connection
 * and conversion.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so an absent key decodes as an empty list, a zero count or false.
 */
@Serializable
data class LeadCandidateListResponse(
    val items: List<LeadCandidateItem> = emptyList(),
    @SerialName("total_count") val totalCount: Long = 0,
    @SerialName("crm_connected") val crmConnected: Boolean = false,
    @SerialName("can_convert") val canConvert: Boolean = false
)
