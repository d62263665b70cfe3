/*
 * Serializable request body for a diagnostic log, sent as JSON keys event_type and message.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticLogCreateRequest(
    @SerialName("event_type") val eventType: String,
    val message: String,
)
