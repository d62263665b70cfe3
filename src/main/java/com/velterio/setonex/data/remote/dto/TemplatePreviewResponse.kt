/*
 * Decodes a preview payload whose nested media array becomes a list of TemplateMediaItem values.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * name has no SerialName, so its JSON key is the property name itself.
 */
@Serializable
data class TemplatePreviewResponse(
    @SerialName("template_code") val templateCode: String,
    val name: String,
    @SerialName("body_text") val bodyText: String,
    val media: List<TemplateMediaItem>
)
