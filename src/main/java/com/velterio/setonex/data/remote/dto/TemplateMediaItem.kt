/*
 * Holds one media entry decoded by kotlinx.serialization, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding fails when any key is missing.
 */
@Serializable
data class TemplateMediaItem(
    @SerialName("media_id") val mediaId: Long,
    @SerialName("media_type") val mediaType: String,
    @SerialName("original_name") val originalName: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("mime_type") val mimeType: String,
    @SerialName("sort_order") val sortOrder: Int
)
