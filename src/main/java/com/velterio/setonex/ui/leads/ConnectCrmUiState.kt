/*
 * Holds the CRM connect form's credentials plus its submitting, error and connected status.
 */
package com.velterio.setonex.ui.leads

data class ConnectCrmUiState(
    val crmEmail: String = "",
    val crmPassword: String = "",
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val connected: Boolean = false
)
