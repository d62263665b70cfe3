/*
 * Drives the signup one-time-code screen and publishes MobileVerificationUiState through a
 * StateFlow. It trims typed input to at most six digits. It sends verify and resend requests
 * through AuthRepository with the reference from navigation. A resend countdown starts when the
 * model is created and again after each successful resend. Resend is refused while the countdown
 * is above zero or a resend is already running.
 */
package com.velterio.setonex.ui.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val RESEND_COOLDOWN_SECONDS = 45

@HiltViewModel
class MobileVerificationViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws at creation when the route has no reference, because both verify and
     * resend send it.
     */
    private val reference = checkNotNull(savedStateHandle.get<String>("reference"))
    /**
     * Navigation has already decoded the path argument; a missing one shows as empty text.
     */
    private val mobileNo = savedStateHandle.get<String>("mobileNo").orEmpty()

    private val _uiState = MutableStateFlow(MobileVerificationUiState(mobileNo))
    val uiState: StateFlow<MobileVerificationUiState> = _uiState.asStateFlow()

    init {
        startResendCountdown()
    }

    fun onOtpChange(value: String) {
        // Keeps only digits and caps them at six, so pasting "12-34 567" gives "123456". Each edit
        // also clears any error shown.
        val digits = value.filter(Char::isDigit).take(6)
        _uiState.update { it.copy(otp = digits, errorMessage = null) }
    }

    fun verify() {
        val state = _uiState.value
        // Nothing is sent until six digits are entered or while a request is running. The code
        // sent is the one read here, before the coroutine starts.
        if (state.otp.length != 6 || state.isVerifying) return

        viewModelScope.launch {
            _uiState.update { it.copy(isVerifying = true, errorMessage = null) }
            when (val result = authRepository.verifySignupOtp(reference, state.otp)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isVerifying = false, isVerified = true) }
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isVerifying = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun resend() {
        if (_uiState.value.resendCountdown > 0 || _uiState.value.isResending) return

        viewModelScope.launch {
            _uiState.update { it.copy(isResending = true, errorMessage = null) }
            when (val result = authRepository.resendSignupOtp(reference)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isResending = false, otp = "") }
                    // A successful resend clears the old code and restarts the timer from 45.
                    startResendCountdown()
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isResending = false, errorMessage = result.message) }
                }
            }
        }
    }

    private fun startResendCountdown() {
        viewModelScope.launch {
            // Emits 45, 44, … 0 one second apart, so resend unlocks after about 45 seconds.
            for (seconds in RESEND_COOLDOWN_SECONDS downTo 0) {
                _uiState.update { it.copy(resendCountdown = seconds) }
                delay(1_000L)
            }
        }
    }
}
