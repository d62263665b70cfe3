/*
 * Drives the experimental automation toggle. One state flow holds the loading, enabled and error
 * fields. `load` and `disable` each launch a `viewModelScope` coroutine that calls the settings
 * repository and folds the `ApiResult` into that state. Disabling re-fetches the stored setting
 * and writes it back with only the automation flag turned off.
 */
package com.velterio.setonex.ui.experimental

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
 * Loads the experimental automation setting and lets the user disable it.
 */
@HiltViewModel
class ExperimentalAutoSendViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Only this class writes the state, and observers get the read-only view below. It starts with
     * isLoading true and isEnabled false.
     */
    private val _uiState = MutableStateFlow(ExperimentalAutoSendUiState())
    val uiState: StateFlow<ExperimentalAutoSendUiState> = _uiState.asStateFlow()

    /**
     * Fetching starts as soon as the view model is created, so the screen opens in its loading
     * state.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing the old error here means a retry shows only the new outcome.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = settingsRepository.getAutomationSetting()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, isEnabled = result.data.isAutomationEnabled)
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure, isEnabled keeps its previous value.
                    it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }

    /**
     * Disable automation. Preserves the rest of the user's existing
     * per-direction/cooldown settings by round-tripping the value already
     * stored on the server rather than sending hardcoded defaults.
     */
    fun disable() {
        viewModelScope.launch {
            // A failed fetch returns before any update call, so nothing is written without the
            // server's current values.
            val current = when (val loadResult = settingsRepository.getAutomationSetting()) {
                is ApiResult.Success -> loadResult.data
                is ApiResult.Error -> {
                    _uiState.update { it.copy(errorMessage = loadResult.message) }
                    return@launch
                }
            }
            when (val result = settingsRepository.updateAutomationSetting(
                isAutomationEnabled = false,
                enabledIncoming = current.enabledIncoming,
                enabledOutgoing = current.enabledOutgoing,
                enabledMissed = current.enabledMissed,
                cooldownHours = current.cooldownHours
            )) {
                is ApiResult.Success -> _uiState.update {
                    // disable never touches isLoading, so success changes only the enabled flag.
                    it.copy(isEnabled = false)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(errorMessage = result.message)
                }
            }
        }
    }
}
