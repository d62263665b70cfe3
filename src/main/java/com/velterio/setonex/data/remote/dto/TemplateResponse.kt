/*
 * Holds one template decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * properties.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing.
 */
@Serializable
data class TemplateResponse(
    @SerialName("template_id")
    val templateId: Long,
    @SerialName("template_code")
    val templateCode: String,
    val name: String,
    @SerialName("body_text")
    val bodyText: String,
    @SerialName("is_default")
    val isDefault: Boolean,
    @SerialName("is_active")
    val isActive: Boolean
)
