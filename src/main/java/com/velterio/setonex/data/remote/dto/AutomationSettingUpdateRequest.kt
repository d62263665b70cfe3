/*
 * Holds the automation settings as one serializable body whose five fields are all required and
 * mapped to snake_case keys.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * cooldownHours is a Double, so fractional values such as 1.5 hours can be expressed.
 */
@Serializable
data class AutomationSettingUpdateRequest(
    @SerialName("is_automation_enabled") val isAutomationEnabled: Boolean,
    @SerialName("enabled_incoming") val enabledIncoming: Boolean,
    @SerialName("enabled_outgoing") val enabledOutgoing: Boolean,
    @SerialName("enabled_missed") val enabledMissed: Boolean,
    @SerialName("cooldown_hours") val cooldownHours: Double,
)
