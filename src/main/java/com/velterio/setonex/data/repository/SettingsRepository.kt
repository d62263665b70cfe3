/*
 * Reads the dashboard and the automation setting, updates that setting, and requests partner
 * status, all through SetonexApi wrapped by apiCall into ApiResult values. The class keeps no
 * cache, so each call reaches the API again. An update sends every field together, so callers must
 * supply current values for the fields they mean to keep.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.AutomationSettingResponse
import com.velterio.setonex.data.remote.dto.AutomationSettingUpdateRequest
import com.velterio.setonex.data.remote.dto.DashboardResponse
import com.velterio.setonex.data.remote.dto.PartnerStatusResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsRepository @Inject constructor(
    private val api: SetonexApi,
) {
    suspend fun getDashboard(): ApiResult<DashboardResponse> = apiCall { api.getDashboard() }

    suspend fun getAutomationSetting(): ApiResult<AutomationSettingResponse> = apiCall {
        api.getAutomationSetting()
    }

    /**
     * Each argument maps one-to-one onto an AutomationSettingUpdateRequest field, with no
     * validation here. cooldownHours is a Double, so a fractional value such as 1.5 passes through
     * unchanged.
     */
    suspend fun updateAutomationSetting(
        isAutomationEnabled: Boolean,
        enabledIncoming: Boolean,
        enabledOutgoing: Boolean,
        enabledMissed: Boolean,
        cooldownHours: Double,
    ): ApiResult<AutomationSettingResponse> = apiCall {
        api.updateAutomationSetting(
            AutomationSettingUpdateRequest(
                isAutomationEnabled = isAutomationEnabled,
                enabledIncoming = enabledIncoming,
                enabledOutgoing = enabledOutgoing,
                enabledMissed = enabledMissed,
                cooldownHours = cooldownHours,
            ),
        )
    }

    /**
     * Takes no arguments and returns the resulting PartnerStatusResponse wrapped in an ApiResult.
     */
    suspend fun becomePartner(): ApiResult<PartnerStatusResponse> = apiCall {
        api.becomePartner()
    }
}
