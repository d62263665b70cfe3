/*
 * Decodes a list of call events and the total count stored under the JSON key total_count.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallEventListResponse(
    val items: List<CallEventItem>,
    @SerialName("total_count") val totalCount: Long,
)
