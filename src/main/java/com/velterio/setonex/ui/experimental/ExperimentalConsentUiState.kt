/*
 * Consent state defaults to not submitting, not accepted and no error.
 */
package com.velterio.setonex.ui.experimental

data class ExperimentalConsentUiState(
    val isSubmitting: Boolean = false,
    val accepted: Boolean = false,
    val errorMessage: String? = null
)
