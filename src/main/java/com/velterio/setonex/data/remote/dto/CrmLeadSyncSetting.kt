package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A user's CRM Lead-sync + "convert lead" feature flags. */
@Serializable
data class CrmLeadSyncSetting(
    @SerialName("owner_user_id") val ownerUserId: Long,
    @SerialName("is_enabled") val isEnabled: Boolean,
    @SerialName("lead_conversion_enabled") val leadConversionEnabled: Boolean = false
)
