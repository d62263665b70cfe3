/*
 * Exposes the WhatsApp session endpoints of SetonexApi as suspend functions. Each one passes its
 * call through apiCall, so callers receive an ApiResult. The single shared instance holds only the
 * injected api.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.DiagnosticLogEntry
import com.velterio.setonex.data.remote.dto.WhatsappQrResponse
import com.velterio.setonex.data.remote.dto.WhatsappSessionResponse

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WhatsappRepository @Inject constructor(
    private val api: SetonexApi
) {
    /**
     * force defaults to false and is forwarded unchanged to the start-session endpoint.
     */
    suspend fun startSession(force: Boolean = false): ApiResult<WhatsappSessionResponse> = apiCall {
        api.startWhatsappSession(force)
    }

    suspend fun getQr(): ApiResult<WhatsappQrResponse> = apiCall { api.getWhatsappQr() }

    suspend fun getStatus(): ApiResult<WhatsappSessionResponse> = apiCall { api.getWhatsappStatus() }

    suspend fun disconnect(): ApiResult<WhatsappSessionResponse> = apiCall { api.disconnectWhatsapp() }

    /**
     * Forwards limit, which is 200 unless given, to the diagnostics endpoint as is.
     */
    suspend fun getDiagnosticsLog(limit: Int = 200): ApiResult<List<DiagnosticLogEntry>> = apiCall {
        api.getDiagnosticsLog(limit)
    }
}
