package com.velterio.setonex.ui.auth

/**
 * Starts with only the number shown; MobileVerificationViewModel copies in the rest.
 */
data class MobileVerificationUiState(
    val mobileNo: String,
    val otp: String = "",
    val isVerifying: Boolean = false,
    val isVerified: Boolean = false,
    val isResending: Boolean = false,
    val resendCountdown: Int = 0,
    val errorMessage: String? = null
)
