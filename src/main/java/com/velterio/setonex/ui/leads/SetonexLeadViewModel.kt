/*
 * Drives a screen of lead candidates through one SetonexLeadUiState flow. load fills the list from
 * LeadRepository. Convert and delete work in two steps: start stores the candidate id for a
 * dialog, and confirm reads it back, calls the repository and drops the row on success. send opens
 * a WhatsApp chat and then asks FollowupRepository to dispatch. The confirm actions and send mark
 * the busy row in actioningId, and failures land in errorMessage.
 */
package com.velterio.setonex.ui.leads

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.local.FollowupPreferences
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.dto.LeadCandidateItem
import com.velterio.setonex.data.repository.FollowupRepository
import com.velterio.setonex.data.repository.LeadRepository
import com.velterio.setonex.followup.WhatsAppDeepLink
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SetonexLeadViewModel @Inject constructor(
    private val leadRepository: LeadRepository,
    private val followupRepository: FollowupRepository,
    private val followupPreferences: FollowupPreferences,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * All screen state lives in one immutable copy, and update applies each change atomically, so
     * coroutines running side by side don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(SetonexLeadUiState())
    val uiState: StateFlow<SetonexLeadUiState> = _uiState.asStateFlow()

    init {
        // Fetches on creation, so the screen shows data without calling load itself. Later calls
        // re-fetch and replace the list.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any old error so a retry doesn't keep showing the previous failure while
            // loading.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // On Error only isLoading and errorMessage change, so the items already shown stay on
            // screen.
            when (val result = leadRepository.listCandidates()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        items = result.data.items,
                        crmConnected = result.data.crmConnected,
                        canConvert = result.data.canConvert,
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    fun startConvert(leadCandidateId: Long) {
        // Only records which candidate the dialog is for. Nothing goes to the network until
        // confirmConvert.
        _uiState.update { it.copy(convertDialogCandidateId = leadCandidateId) }
    }

    fun cancelConvert() {
        _uiState.update { it.copy(convertDialogCandidateId = null) }
    }

    fun confirmConvert(comment: String) {
        // With no dialog open there is nothing to confirm, so it returns quietly. The id is read
        // before launching, so a later cancelConvert can't change which candidate gets converted.
        val leadCandidateId = _uiState.value.convertDialogCandidateId ?: return
        viewModelScope.launch {
            // Closing the dialog in the same update that marks the row busy means a repeated
            // confirm hits the null guard once this has run.
            _uiState.update {
                it.copy(
                    actioningId = leadCandidateId,
                    convertDialogCandidateId = null,
                    errorMessage = null,
                )
            }
            when (val result = leadRepository.convert(leadCandidateId, comment)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        actioningId = null,
                        items = it.items.filterNot { item -> item.leadCandidateId == leadCandidateId },
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(actioningId = null, errorMessage = result.message)
                }
            }
        }
    }

    fun startDelete(leadCandidateId: Long) {
        _uiState.update { it.copy(deleteDialogCandidateId = leadCandidateId) }
    }

    fun cancelDelete() {
        _uiState.update { it.copy(deleteDialogCandidateId = null) }
    }

    fun confirmDelete() {
        // Same flow as confirmConvert, but it calls exclude and sends no comment.
        val leadCandidateId = _uiState.value.deleteDialogCandidateId ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    actioningId = leadCandidateId,
                    deleteDialogCandidateId = null,
                    errorMessage = null,
                )
            }
            when (val result = leadRepository.exclude(leadCandidateId)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        actioningId = null,
                        items = it.items.filterNot { item -> item.leadCandidateId == leadCandidateId },
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(actioningId = null, errorMessage = result.message)
                }
            }
        }
    }

    /**
     * Opens WhatsApp before the dispatch call, so the chat opens even if the dispatch fails. The
     * dispatch result is not checked, and actioningId is cleared either way.
     */
    fun send(candidate: LeadCandidateItem, launchIntent: (Intent) -> Unit) {
        viewModelScope.launch {
            val targetPackage = WhatsAppDeepLink.resolveTargetPackage(appContext, followupPreferences)
            // No usable WhatsApp package was found. The flag stays set until
            // consumeNoWhatsappInstalled resets it.
            if (targetPackage == null) {
                _uiState.update { it.copy(noWhatsappInstalled = true) }
                return@launch
            }
            launchIntent(
                WhatsAppDeepLink.buildIntent(targetPackage, candidate.phoneNumber, candidate.messageText.orEmpty()),
            )
            // The row is marked busy only after the intent has been handed off, so it covers just
            // the dispatch call.
            _uiState.update { it.copy(actioningId = candidate.leadCandidateId) }
            followupRepository.dispatch(candidate.leadCandidateId)
            _uiState.update { it.copy(actioningId = null) }
        }
    }

    fun consumeNoWhatsappInstalled() {
        // Resetting the flag lets the screen show the missing-app notice once for each failed
        // send.
        _uiState.update { it.copy(noWhatsappInstalled = false) }
    }
}
