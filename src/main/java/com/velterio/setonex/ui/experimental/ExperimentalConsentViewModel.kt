/*
 * Loads the current experimental terms version from the follow-up repository when created, then
 * lets the screen accept consent for that version. Progress, errors and success all reach the
 * screen through one state flow. accept() only works once the initial load has stored a version; a
 * failed load leaves it null and shows the server message instead.
 */
package com.velterio.setonex.ui.experimental

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.FollowupRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ExperimentalConsentViewModel @Inject constructor(
    private val followupRepository: FollowupRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ExperimentalConsentUiState())
    val uiState: StateFlow<ExperimentalConsentUiState> = _uiState.asStateFlow()

    // Terms version reported by the server; required before consent can be accepted
    private var currentTermsVersion: String? = null

    /**
     * This runs once per view model instance with no retry. After a load error, accept() can only
     * report that the terms did not load.
     */
    init {
        viewModelScope.launch {
            when (val result = followupRepository.getExperimentalConsentStatus()) {
                is ApiResult.Success -> currentTermsVersion = result.data.currentTermsVersion
                is ApiResult.Error -> _uiState.update { it.copy(errorMessage = result.message) }
            }
        }
    }

    fun accept() {
        val termsVersion = currentTermsVersion
        // A null or blank version stops here without calling the repository. For example, a tap
        // before the load returns or after it failed.
        if (termsVersion.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Could not load terms -- try again") }
            return
        }
        viewModelScope.launch {
            // Clearing the earlier error means a retry after a failure starts with no stale
            // message.
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            when (val result = followupRepository.acceptExperimentalConsent(termsVersion)) {
                is ApiResult.Success -> _uiState.update { it.copy(isSubmitting = false, accepted = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSubmitting = false, errorMessage = result.message) }
            }
        }
    }
}
