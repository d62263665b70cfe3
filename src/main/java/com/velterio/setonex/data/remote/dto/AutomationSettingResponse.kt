/*
 * Holds the automation settings returned by the get, update and consent-accept calls.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a reply missing any key fails to decode.
 */
@Serializable
data class AutomationSettingResponse(
    @SerialName("is_automation_enabled") val isAutomationEnabled: Boolean,
    @SerialName("enabled_incoming") val enabledIncoming: Boolean,
    @SerialName("enabled_outgoing") val enabledOutgoing: Boolean,
    @SerialName("enabled_missed") val enabledMissed: Boolean,
    @SerialName("cooldown_hours") val cooldownHours: Double,
)
