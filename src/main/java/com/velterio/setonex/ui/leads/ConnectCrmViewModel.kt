/*
 * Holds the CRM sign-in form state for the UI and submits it through AuthRepository. Editing a
 * field clears any shown error. connect() validates the fields, marks the form as submitting, then
 * stores either the connected flag or the repository's error message.
 */
package com.velterio.setonex.ui.leads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ConnectCrmViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ConnectCrmUiState())
    val uiState: StateFlow<ConnectCrmUiState> = _uiState.asStateFlow()

    fun onEmailChange(value: String) = _uiState.update { it.copy(crmEmail = value, errorMessage = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(crmPassword = value, errorMessage = null) }

    fun connect() {
        val s = _uiState.value
        // Blank or whitespace-only fields stop here without any repository call, so isSubmitting
        // is never set.
        if (s.crmEmail.isBlank() || s.crmPassword.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter your CRM email and password") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            when (val r = authRepository.connectToCrm(
                s.crmEmail.trim(),
                s.crmPassword
            )) {
                is ApiResult.Success -> _uiState.update { it.copy(isSubmitting = false, connected = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSubmitting = false, errorMessage = r.message) }
            }
        }
    }
}
