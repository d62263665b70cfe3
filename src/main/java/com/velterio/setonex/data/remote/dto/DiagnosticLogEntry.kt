/*
 * Carries one diagnostic log event in kotlinx.serialization form.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys; createdAt stays an unparsed string.
 */
@Serializable
data class DiagnosticLogEntry(
    @SerialName("log_id") val logId: Long,
    val source: String,
    @SerialName("event_type") val eventType: String,
    val message: String,
    @SerialName("created_at") val createdAt: String,
)
