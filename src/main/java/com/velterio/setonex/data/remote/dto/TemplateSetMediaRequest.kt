/*
 * Serializes a list of media ids to JSON under the media_ids key.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TemplateSetMediaRequest(
    @SerialName("media_ids")
    val mediaIds: List<Long>
)
