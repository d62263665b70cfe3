/*
 * Reads and writes the server-side CRM lead sync setting through the API, with each call wrapped
 * by apiCall into an ApiResult holding the setting.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.CrmLeadSyncSetting
import com.velterio.setonex.data.remote.dto.CrmLeadSyncUpdateRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CrmLeadRepository @Inject constructor(private val api: SetonexApi) {

    suspend fun getSetting(): ApiResult<CrmLeadSyncSetting> =
        apiCall { api.getCrmLeadSyncSetting() }

    suspend fun updateSetting(
        isEnabled: Boolean,
        leadConversionEnabled: Boolean,
    ): ApiResult<CrmLeadSyncSetting> =
        apiCall {
            // Both flags go into every update, so a caller changing only one still has to supply
            // the value it wants for the other.
            api.updateCrmLeadSyncSetting(
                CrmLeadSyncUpdateRequest(
                    isEnabled = isEnabled,
                    leadConversionEnabled = leadConversionEnabled,
                )
            )
        }
}
