/*
 * Wraps three follow-up API calls in apiCall: sending a follow-up for a lead candidate, reading
 * the experimental consent status, and accepting that consent for a given terms version.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.AutomationSettingResponse
import com.velterio.setonex.data.remote.dto.ExperimentalConsentRequest
import com.velterio.setonex.data.remote.dto.ExperimentalConsentStatus
import com.velterio.setonex.data.remote.dto.PendingFollowupItem
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FollowupRepository @Inject constructor(private val api: SetonexApi) {

    /**
     * The candidate id goes to the API as is, and a success carries a PendingFollowupItem.
     */
    suspend fun dispatch(leadCandidateId: Long): ApiResult<PendingFollowupItem> =
        apiCall { api.dispatchFollowup(leadCandidateId) }

    suspend fun getExperimentalConsentStatus(): ApiResult<ExperimentalConsentStatus> =
        apiCall { api.getExperimentalConsent() }

    /**
     * Accepting consent yields an AutomationSettingResponse, not an ExperimentalConsentStatus, so
     * a fresh status needs a separate getExperimentalConsentStatus call.
     */
    suspend fun acceptExperimentalConsent(termsVersion: String): ApiResult<AutomationSettingResponse> =
        apiCall { api.acceptExperimentalConsent(ExperimentalConsentRequest(termsVersion = termsVersion)) }
}
