/*
 * Exposes template operations as suspend functions. Each one builds at most one request object,
 * forwards a single SetonexApi call through apiCall and returns the ApiResult it produces. The
 * class keeps no state beyond the injected api, so its calls need no particular order. Methods
 * after create identify a template by its code string.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.dto.SendTestMessageRequest
import com.velterio.setonex.data.remote.dto.TemplateCreateRequest
import com.velterio.setonex.data.remote.dto.TemplatePreviewResponse
import com.velterio.setonex.data.remote.dto.TemplateResponse
import com.velterio.setonex.data.remote.dto.TemplateSetMediaRequest

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The injector shares one instance, which wraps the single injected api.
 */
@Singleton
class TemplateRepository @Inject constructor(private val api: SetonexApi) {
    suspend fun list(): ApiResult<List<TemplateResponse>> = apiCall { api.listTemplates() }

    suspend fun create(name: String, bodyText: String): ApiResult<TemplateResponse> =
        apiCall { api.createTemplate(TemplateCreateRequest(name, bodyText)) }

    /**
     * This reuses the create request shape, so an update sends both name and body text together
     * for the given code.
     */
    suspend fun update(code: String, name: String, bodyText: String): ApiResult<TemplateResponse> =
        apiCall { api.updateTemplate(code, TemplateCreateRequest(name, bodyText)) }

    suspend fun delete(code: String): ApiResult<Unit> =
        apiCall { api.deleteTemplate(code) }

    suspend fun setDefault(code: String): ApiResult<TemplateResponse> =
        apiCall { api.setDefaultTemplate(code) }

    /**
     * The whole media id list goes in one request. The result is the same preview type that
     * preview() returns, not a TemplateResponse.
     */
    suspend fun setMedia(code: String, mediaIds: List<Long>): ApiResult<TemplatePreviewResponse> =
        apiCall { api.setTemplateMedia(code, TemplateSetMediaRequest(mediaIds)) }

    suspend fun preview(code: String): ApiResult<TemplatePreviewResponse> =
        apiCall { api.getTemplatePreview(code) }

    /**
     * The phone number is passed through unchanged, with no formatting or checks here.
     */
    suspend fun sendTest(code: String, phoneNumber: String): ApiResult<Unit> =
        apiCall { api.sendTestMessage(code, SendTestMessageRequest(phoneNumber)) }
}
