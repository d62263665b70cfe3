/*
 * Serializable template body where name keeps its own key and bodyText is written under the
 * body_text JSON key.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TemplateCreateRequest(
    val name: String,
    @SerialName("body_text")
    val bodyText: String
)
