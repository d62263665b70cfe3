package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Network DTOs (match API JSON response fields exactly) ─────────────────────

@Serializable
data class MediaResponse(
    @SerialName("media_id") val mediaId: Long,
    @SerialName("media_code") val mediaCode: String,
    @SerialName("media_type") val mediaType: String,
    @SerialName("original_name") val originalName: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    @SerialName("mime_type") val mimeType: String,
)
