/*
 * Drives a WhatsApp device-linking screen by fetching session status from the repository and
 * merging each reply into one StateFlow the UI observes. checkStatusThenStartIfNeeded picks
 * between polling an existing session and starting a new link. startLinking and beginPolling each
 * cancel any running poll loop first, so at most one loop updates state. Diagnostics loading is
 * separate and touches only its own fields.
 */
package com.velterio.setonex.ui.whatsapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.dto.WhatsappSessionResponse
import com.velterio.setonex.data.repository.WhatsappRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Applied before every status request in the loop, including the first, so polling never repeats
 * the request that started it straight away.
 */
private const val POLL_INTERVAL_MS = 3000L

@HiltViewModel
class WhatsappViewModel @Inject constructor(
    private val whatsappRepository: WhatsappRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(WhatsappUiState())
    val uiState: StateFlow<WhatsappUiState> = _uiState.asStateFlow()

    /**
     * Set only by beginPolling and reset by stopPolling; it can still point to a finished job
     * after the loop ends on "connected".
     */
    private var pollJob: Job? = null

    /**
     * Status is always overwritten, but other fields keep their old value when the reply has null.
     * For example, a QR code shown earlier stays visible if a later poll omits qrData, and a null
     * can never clear a field.
     */
    private fun applySession(session: WhatsappSessionResponse) {
        _uiState.update {
            it.copy(
                status = session.status,
                qrData = session.qrData ?: it.qrData,
                devicePushName = session.devicePushName ?: it.devicePushName,
                deviceJid = session.deviceJid ?: it.deviceJid,
                connectedAt = session.connectedAt ?: it.connectedAt,
                lastSyncedAt = session.lastSyncedAt ?: it.lastSyncedAt
            )
        }
    }

    /**
     * A one-off refresh that leaves isLoading and errorMessage untouched; on failure the state is
     * left as it was and nothing else starts.
     */
    fun loadCurrentStatus() {
        viewModelScope.launch {
            when (val result = whatsappRepository.getStatus()) {
                is ApiResult.Success -> applySession(result.data)
                is ApiResult.Error -> { /* silent */ }
            }
        }
    }

    /**
     * A "connected" reply starts the poll loop, which fetches again after 3000 ms and ends on the
     * first "connected" reply. Any other status, or a failed request, calls startLinking without
     * force.
     */
    fun checkStatusThenStartIfNeeded() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = whatsappRepository.getStatus()) {
                is ApiResult.Success -> {
                    applySession(result.data)
                    _uiState.update { it.copy(isLoading = false) }
                    if (result.data.status == "connected") {
                        beginPolling()
                    } else {
                        startLinking()
                    }
                }
                is ApiResult.Error -> {
                    startLinking()
                }
            }
        }
    }

    fun startLinking(force: Boolean = false) {
        // Cancelled before the request is sent, so an older loop stops writing status while the
        // new session is requested.
        stopPolling()
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = whatsappRepository.startSession(force)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isLoading = false) }
                    applySession(result.data)
                    beginPolling()
                }
                is ApiResult.Error -> {
                    // A failure starts no polling, and the repository's message is shown as the
                    // error.
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    fun loadDiagnostics() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDiagnostics = true) }
            when (val result = whatsappRepository.getDiagnosticsLog()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoadingDiagnostics = false,
                        diagnosticsLog = result.data.filter { log -> log.source == "node" }
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoadingDiagnostics = false) }
            }
        }
    }

    // Polls the session status until it reports "connected".
    private fun beginPolling() {
        // Stops an earlier loop first, so a second status check or link request never leaves two
        // loops running.
        stopPolling()
        pollJob = viewModelScope.launch {
            while (true) {
                delay(POLL_INTERVAL_MS)
                when (val result = whatsappRepository.getStatus()) {
                    is ApiResult.Success -> {
                        applySession(result.data)
                        if (result.data.status == "connected") {
                            // Ends this coroutine only; pollJob is not reset here.
                            return@launch
                        }
                    }
                    is ApiResult.Error -> { /* keep polling */ }
                }
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling viewModelScope also ends the other launched requests.
        stopPolling()
    }
}
