package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The QR part of the WhatsApp session; qr_data is a data:image/png;base64 image while the
 * session waits for a scan, null otherwise.
 */
@Serializable
data class WhatsappQrResponse(
    val status: String,
    @SerialName("qr_data") val qrData: String? = null,
    @SerialName("qr_expires_at") val qrExpiresAt: String? = null,
)
