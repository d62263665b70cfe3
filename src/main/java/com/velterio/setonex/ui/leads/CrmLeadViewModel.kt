/*
 * Holds the state of the CRM lead settings screen and changes two flags through the repository:
 * isEnabled, which belongs to the welcome message section, and leadConversionEnabled. load runs
 * once on creation and again on each call, and it turns a success, a 409 error or any other error
 * into state. A toggle takes two steps: requestToggle stores a pending change, then
 * confirmPendingToggle sends it or cancelPendingToggle drops it. The UI observes every result
 * through one StateFlow.
 */
package com.velterio.setonex.ui.leads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.CrmLeadRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CrmLeadViewModel @Inject constructor(
    private val crmLeadRepository: CrmLeadRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CrmLeadUiState())
    val uiState: StateFlow<CrmLeadUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clears the earlier error and connection flag so that a retry starts fresh.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, needsCrmConnection = false) }
            when (val result = crmLeadRepository.getSetting()) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isEnabled = result.data.isEnabled,
                            leadConversionEnabled = result.data.leadConversionEnabled
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A 409 sets needsCrmConnection instead of showing an error message.
                    if (result.code == 409) {
                        _uiState.update { it.copy(isLoading = false, needsCrmConnection = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }

    /**
     * Only records the change and sends nothing yet; a second request replaces the first.
     */
    fun requestToggle(section: CrmLeadSection, newValue: Boolean) {
        _uiState.update { it.copy(pendingConfirm = PendingCrmLeadToggle(section, newValue)) }
    }

    fun cancelPendingToggle() = _uiState.update { it.copy(pendingConfirm = null) }

    fun confirmPendingToggle() {
        // Reads the state when confirmation happens, before the coroutine starts.
        val pending = _uiState.value.pendingConfirm ?: return
        val current = _uiState.value
        // updateSetting always takes both flags, so the untouched one keeps its current value; for
        // example, WELCOME_MESSAGE set to false with lead conversion on sends (false, true).
        val newIsEnabled = if (pending.section == CrmLeadSection.WELCOME_MESSAGE) pending.newValue else current.isEnabled
        val newLeadConversionEnabled = if (pending.section == CrmLeadSection.LEAD_CONVERSION) pending.newValue else current.leadConversionEnabled
        viewModelScope.launch {
            _uiState.update { it.copy(
                pendingConfirm = null,
                updatingSection = pending.section,
                errorMessage = null
            ) }
            when (val result = crmLeadRepository.updateSetting(newIsEnabled, newLeadConversionEnabled)) {
                is ApiResult.Success -> {
                    // Takes the flags from the server's reply rather than the requested values.
                    _uiState.update {
                        it.copy(
                            updatingSection = null,
                            isEnabled = result.data.isEnabled,
                            leadConversionEnabled = result.data.leadConversionEnabled
                        )
                    }
                }
                is ApiResult.Error -> {
                    // On failure the flags stay unchanged, so the UI keeps showing the earlier
                    // values.
                    _uiState.update { it.copy(updatingSection = null, errorMessage = result.message) }
                }
            }
        }
    }
}
