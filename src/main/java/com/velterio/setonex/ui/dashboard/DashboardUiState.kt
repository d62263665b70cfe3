/*
 * Holds dashboard screen state; it starts loading with no data, no error and not logged out.
 */
package com.velterio.setonex.ui.dashboard

import com.velterio.setonex.data.remote.dto.DashboardResponse

data class DashboardUiState(
    val isLoading: Boolean = true,
    val fullName: String = "",
    val dashboard: DashboardResponse? = null,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false
)
