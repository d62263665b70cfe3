/*
 * Holds a dashboard payload decoded by kotlinx.serialization, with each property bound to a
 * snake_case JSON key.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties with defaults may be absent; the other five must be present, or decoding
 * fails.
 */
@Serializable
data class DashboardResponse(
    @SerialName("whatsapp_status") val whatsappStatus: String,
    @SerialName("whatsapp_last_synced_at") val whatsappLastSyncedAt: String? = null,
    @SerialName("experimental_auto_send_enabled") val experimentalAutoSendEnabled: Boolean,
    @SerialName("cooldown_hours") val cooldownHours: Double,
    @SerialName("template_count") val templateCount: Int,
    @SerialName("media_count") val mediaCount: Int,
    @SerialName("is_partner") val isPartner: Boolean = false,
    @SerialName("crm_connected") val crmConnected: Boolean = false,
)
