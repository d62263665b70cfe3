package com.velterio.setonex.ui.experimental

/**
 * Renders the current state of the experimental automation toggle.
 */
data class ExperimentalAutoSendUiState(
    val isLoading: Boolean = true,
    val isEnabled: Boolean = false,
    val errorMessage: String? = null
)
