/*
 * Holds the sign-up form and sends it to AuthRepository. Each onXChange replaces one field and
 * clears errorMessage. signup() checks the form locally, then launches the request, and on success
 * it stores the server's reference in otpReference for the screen to consume. The screen must call
 * onOtpRequestHandled() after reading the reference, or a later collection would see it again.
 */
package com.velterio.setonex.ui.auth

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

/**
 * otpReference is set once sign-up has started; the screen hands it on and then clears it.
 */
data class SignupUiState(
    val fullName: String = "",
    val username: String = "",
    val email: String = "",
    val mobileNo: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val otpReference: String? = null
)

@HiltViewModel
class SignupViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * This is the single store of form state: update applies each copy atomically, and the public
     * StateFlow is read-only.
     */
    private val _uiState = MutableStateFlow(SignupUiState())
    val uiState: StateFlow<SignupUiState> = _uiState.asStateFlow()

    fun onFullNameChange(value: String) = _uiState.update { it.copy(fullName = value, errorMessage = null) }
    fun onUsernameChange(value: String) = _uiState.update { it.copy(username = value, errorMessage = null) }
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, errorMessage = null) }
    fun onMobileNoChange(value: String) = _uiState.update { it.copy(mobileNo = value, errorMessage = null) }
    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, errorMessage = null) }
    fun onConfirmPasswordChange(value: String) = _uiState.update { it.copy(confirmPassword = value, errorMessage = null) }

    fun onOtpRequestHandled() = _uiState.update { it.copy(otpReference = null) }

    fun signup() {
        val s = _uiState.value
        // isBlank treats text made only of whitespace as blank, so '   ' fails this check, while '
        // Ana ' passes and is trimmed before sending.
        if (listOf(s.fullName, s.username, s.email, s.mobileNo, s.password, s.confirmPassword).any { it.isBlank() }) {
            _uiState.update { it.copy(errorMessage = "Fill in all fields") }
            return
        }
        // The passwords are compared exactly, without trimming, because the password is sent
        // untrimmed.
        if (s.password != s.confirmPassword) {
            _uiState.update { it.copy(errorMessage = "Passwords do not match") }
            return
        }
        // s is the snapshot taken before launch, so edits made during the request do not change
        // what is sent.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val r = authRepository.signup(
                s.fullName.trim(), s.username.trim(), s.email.trim(), s.mobileNo.trim(), s.password
            )) {
                is ApiResult.Success -> _uiState.update {
                    // mobileNo is rewritten to the trimmed value, so the screen hands on the same
                    // number that was sent.
                    it.copy(isLoading = false, mobileNo = s.mobileNo.trim(), otpReference = r.data.reference)
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = r.message) }
            }
        }
    }
}
