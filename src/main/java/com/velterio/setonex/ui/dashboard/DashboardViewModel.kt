/*
 * Backs the dashboard. It mirrors the stored full name from AuthRepository, fetches dashboard data
 * on refresh(), requests partner status and logs out. All results land in one DashboardUiState
 * through update, so the screen renders from a single flow. Nothing fetches the dashboard on
 * creation, so the screen must call refresh().
 */
package com.velterio.setonex.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.AuthRepository
import com.velterio.setonex.data.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // The collection runs for the view model's lifetime, so later name changes also reach
            // the state; a null name becomes an empty string.
            authRepository.fullNameFlow.collect { name -> _uiState.update { it.copy(fullName = name.orEmpty()) } }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = settingsRepository.getDashboard()) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, dashboard = result.data) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    fun becomePartner() {
        viewModelScope.launch {
            when (val result = settingsRepository.becomePartner()) {
                is ApiResult.Success -> _uiState.update {
                    // Only isPartner is patched from the response; if no dashboard has loaded yet,
                    // dashboard stays null and the result is dropped.
                    it.copy(errorMessage = null, dashboard = it.dashboard?.copy(isPartner = result.data.isPartner))
                }
                is ApiResult.Error -> _uiState.update { it.copy(errorMessage = result.message) }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // loggedOut is set only after authRepository.logout() has returned, so the screen
            // reacts once logout has finished.
            _uiState.update { it.copy(loggedOut = true) }
        }
    }
}
