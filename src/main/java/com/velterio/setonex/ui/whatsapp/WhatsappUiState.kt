/*
 * Holds an immutable snapshot of connection status, QR data, device details, sync times, an error
 * message and diagnostic entries, with separate loading flags.
 */
package com.velterio.setonex.ui.whatsapp

import com.velterio.setonex.data.remote.dto.DiagnosticLogEntry

/**
 * Defaults describe an idle, unconnected state: status "not_connected", nothing loading, every
 * optional field null and an empty log.
 */
data class WhatsappUiState(
    val isLoading: Boolean = false,
    val status: String = "not_connected",
    val qrData: String? = null,
    val devicePushName: String? = null,
    val deviceJid: String? = null,
    val connectedAt: String? = null,
    val lastSyncedAt: String? = null,
    val errorMessage: String? = null,
    val isLoadingDiagnostics: Boolean = false,
    val diagnosticsLog: List<DiagnosticLogEntry> = emptyList()
)
