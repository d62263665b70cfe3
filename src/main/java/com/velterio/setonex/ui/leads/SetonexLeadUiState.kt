/*
 * Immutable state for a lead candidate list screen: items, loading and error, CRM and conversion
 * flags, the candidate being acted on, and the targets of any open dialogs.
 */
package com.velterio.setonex.ui.leads

import com.velterio.setonex.data.remote.dto.LeadCandidateItem

data class SetonexLeadUiState(
    val isLoading: Boolean = true,
    val items: List<LeadCandidateItem> = emptyList(),
    val errorMessage: String? = null,
    val crmConnected: Boolean = false,
    val canConvert: Boolean = false,
    val actioningId: Long? = null,
    val convertDialogCandidateId: Long? = null,
    val deleteDialogCandidateId: Long? = null,
    val noWhatsappInstalled: Boolean = false
)
