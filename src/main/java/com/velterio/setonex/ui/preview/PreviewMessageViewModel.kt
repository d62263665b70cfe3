/*
 * Loads a preview of the template named by the "templateCode" argument, sends a test message for
 * it to a given number, and switches automation on. Each flow runs in viewModelScope and publishes
 * progress by copying one PreviewUiState, which screens read through uiState. Errors from any flow
 * share errorMessage, which the test and activate flows clear when they start.
 */
package com.velterio.setonex.ui.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.SettingsRepository
import com.velterio.setonex.data.repository.TemplateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PreviewMessageViewModel @Inject constructor(
    private val templateRepository: TemplateRepository,
    private val settingsRepository: SettingsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws at construction if the argument is missing, so every later call has a
     * template code.
     */
    private val templateCode: String = checkNotNull(savedStateHandle["templateCode"])

    private val _uiState = MutableStateFlow(PreviewUiState())
    val uiState: StateFlow<PreviewUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // isLoading starts true in the default state and only this first load clears it.
            when (val result = templateRepository.preview(templateCode)) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, preview = result.data) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    fun sendTestMessage(phoneNumber: String) {
        viewModelScope.launch {
            // testMessageSent is reset so an earlier success does not show while a new send is
            // running.
            _uiState.update { it.copy(isSendingTest = true, errorMessage = null, testMessageSent = false) }
            when (val result = templateRepository.sendTest(templateCode, phoneNumber)) {
                is ApiResult.Success -> _uiState.update { it.copy(isSendingTest = false, testMessageSent = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSendingTest = false, errorMessage = result.message) }
            }
        }
    }

    fun saveAndActivate(onActivated: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isActivating = true, errorMessage = null) }

            // A failed read counts as no saved setting instead of stopping activation.
            val current = settingsRepository.getAutomationSetting() as? ApiResult.Success
            val existing = current?.data

            // If the read failed, incoming, outgoing and missed are all sent as true with
            // cooldownHours 24.0; otherwise the saved values are kept.
            val result = settingsRepository.updateAutomationSetting(
                isAutomationEnabled = true,
                enabledIncoming = existing?.enabledIncoming ?: true,
                enabledOutgoing = existing?.enabledOutgoing ?: true,
                enabledMissed = existing?.enabledMissed ?: true,
                cooldownHours = existing?.cooldownHours ?: 24.0
            )

            when (result) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isActivating = false, activated = true) }
                    // Runs only on success, after the state already shows activated.
                    onActivated()
                }
                is ApiResult.Error -> _uiState.update { it.copy(isActivating = false, errorMessage = result.message) }
            }
        }
    }
}
