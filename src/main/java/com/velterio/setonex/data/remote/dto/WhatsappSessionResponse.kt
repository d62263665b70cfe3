/*
 * Holds a WhatsApp session record decoded from JSON by kotlinx.serialization, mapping snake_case
 * keys to camelCase properties.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only status lacks a default, so decoding fails when it is missing; any other absent key becomes
 * null. Timestamps stay unparsed strings.
 */
@Serializable
data class WhatsappSessionResponse(
    @SerialName("session_id") val sessionId: Long? = null,
    @SerialName("session_code") val sessionCode: String? = null,
    val status: String,
    @SerialName("qr_data") val qrData: String? = null,
    @SerialName("qr_expires_at") val qrExpiresAt: String? = null,
    @SerialName("device_jid") val deviceJid: String? = null,
    @SerialName("device_push_name") val devicePushName: String? = null,
    @SerialName("last_synced_at") val lastSyncedAt: String? = null,
    @SerialName("connected_at") val connectedAt: String? = null,
    @SerialName("disconnected_at") val disconnectedAt: String? = null,
    @SerialName("disconnect_reason") val disconnectReason: String? = null,
)
