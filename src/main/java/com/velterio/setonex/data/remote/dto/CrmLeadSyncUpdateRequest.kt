/*
 * Serializable body carrying both flags; neither has a default, so callers must always set each
 * one.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CrmLeadSyncUpdateRequest(
    @SerialName("is_enabled") val isEnabled: Boolean,
    @SerialName("lead_conversion_enabled") val leadConversionEnabled: Boolean
)
