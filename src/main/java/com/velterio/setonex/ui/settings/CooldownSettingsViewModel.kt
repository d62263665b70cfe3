/*
 * Loads the automation settings once when the view model is created, lets the screen edit a local
 * copy, and sends the whole copy back when save is called. All screen state lives in one StateFlow
 * of CooldownUiState, changed through update with copy. The setters touch only that local state;
 * only load and save call the repository. Load and save each run in viewModelScope, and either one
 * reports failure by setting errorMessage.
 */
package com.velterio.setonex.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A loaded value that isn't exactly one of these counts as custom: 6.0 sets isCustom and puts
 * "6.0" in the text field, while 24.0 selects the preset and leaves the text empty.
 */
val COOLDOWN_PRESETS: List<Double> = listOf(1.0, 4.0, 12.0, 24.0, 48.0) // hours

@HiltViewModel
class CooldownSettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CooldownUiState())
    val uiState: StateFlow<CooldownUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // Success fills every editable field from the server. Error only clears the loading
            // flag, so the defaults from CooldownUiState stay on screen.
            when (val result = settingsRepository.getAutomationSetting()) {
                is ApiResult.Success -> {
                    val s = result.data
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isAutomationEnabled = s.isAutomationEnabled,
                            enabledIncoming = s.enabledIncoming,
                            enabledOutgoing = s.enabledOutgoing,
                            enabledMissed = s.enabledMissed,
                            cooldownHours = s.cooldownHours,
                            isCustom = s.cooldownHours !in COOLDOWN_PRESETS,
                            customHoursText = if (s.cooldownHours !in COOLDOWN_PRESETS) s.cooldownHours.toString() else "",
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    fun setAutomationEnabled(enabled: Boolean) = _uiState.update { it.copy(isAutomationEnabled = enabled) }

    fun setIncomingEnabled(enabled: Boolean) = _uiState.update { it.copy(enabledIncoming = enabled) }

    fun setOutgoingEnabled(enabled: Boolean) = _uiState.update { it.copy(enabledOutgoing = enabled) }

    fun setMissedEnabled(enabled: Boolean) = _uiState.update { it.copy(enabledMissed = enabled) }

    // Choosing a preset leaves custom mode and clears any typed text.
    fun selectPreset(hours: Double) = _uiState.update { it.copy(cooldownHours = hours, isCustom = false, customHoursText = "") }

    // This only switches the mode, so cooldownHours keeps its current value until text that parses
    // is typed.
    fun selectCustom() = _uiState.update { it.copy(isCustom = true) }

    fun onCustomHoursChange(text: String) {
        val value = text.toDoubleOrNull()
        // Text that doesn't parse, such as "" or "abc", is still shown, but cooldownHours keeps
        // its last parsed value.
        _uiState.update { it.copy(customHoursText = text, cooldownHours = value ?: it.cooldownHours) }
    }

    fun save() {
        // The snapshot is taken before the coroutine starts, so edits made while the request runs
        // are not sent.
        val s = _uiState.value
        viewModelScope.launch {
            // Clearing the last error and success flag first keeps an earlier result from showing
            // during this save.
            _uiState.update { it.copy(isSaving = true, errorMessage = null, savedSuccessfully = false) }
            when (val result = settingsRepository.updateAutomationSetting(
                isAutomationEnabled = s.isAutomationEnabled,
                enabledIncoming = s.enabledIncoming,
                enabledOutgoing = s.enabledOutgoing,
                enabledMissed = s.enabledMissed,
                cooldownHours = s.cooldownHours,
            )) {
                is ApiResult.Success -> _uiState.update { it.copy(isSaving = false, savedSuccessfully = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSaving = false, errorMessage = result.message) }
            }
        }
    }
}
