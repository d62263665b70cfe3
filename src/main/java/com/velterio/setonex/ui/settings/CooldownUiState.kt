/*
 * Holds one immutable snapshot of the cooldown settings screen. isLoading starts true because the
 * view model loads as soon as it is created.
 */
package com.velterio.setonex.ui.settings

data class CooldownUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isAutomationEnabled: Boolean = false,
    val enabledIncoming: Boolean = true,
    val enabledOutgoing: Boolean = true,
    val enabledMissed: Boolean = true,
    val cooldownHours: Double = 24.0,
    val isCustom: Boolean = false,
    val customHoursText: String = "",
    val errorMessage: String? = null,
    val savedSuccessfully: Boolean = false,
)
