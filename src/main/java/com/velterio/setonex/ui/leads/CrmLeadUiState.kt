/*
 * Screen state for the CRM lead settings. It starts as loading with every flag off, and
 * updatingSection and pendingConfirm default to null.
 */
package com.velterio.setonex.ui.leads

data class CrmLeadUiState(
    val isLoading: Boolean = true,
    val isEnabled: Boolean = false,
    val leadConversionEnabled: Boolean = false,
    val errorMessage: String? = null,
    val needsCrmConnection: Boolean = false,
    val updatingSection: CrmLeadSection? = null,
    val pendingConfirm: PendingCrmLeadToggle? = null
)
