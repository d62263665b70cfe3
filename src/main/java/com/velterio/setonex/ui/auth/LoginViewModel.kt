/*
 * Holds the login form state and runs the login request. Edits replace a field in LoginUiState and
 * clear the error. login checks for blank fields, then calls AuthRepository and sets either
 * loggedIn or an error message, which the screen turns into navigation or an error row.
 */
package com.velterio.setonex.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetec.logmonitor.TSSLogMonitor
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val loggedIn: Boolean = false
)

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, errorMessage = null) }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, errorMessage = null) }

    fun login() {
        // A snapshot taken before launching, so edits made while the request runs are not sent.
        val s = _uiState.value
        if (s.email.isBlank() || s.password.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter your email and password") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // Only the email is trimmed; the password is sent exactly as typed.
            when (val r = authRepository.login(s.email.trim(), s.password)) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, loggedIn = true) }
                is ApiResult.Error -> {
                    // The failure message goes to the log monitor as well as to the screen.
                    TSSLogMonitor.logAuthFailure(r.message)
                    _uiState.update { it.copy(isLoading = false, errorMessage = r.message) }
                }
            }
        }
    }
}
