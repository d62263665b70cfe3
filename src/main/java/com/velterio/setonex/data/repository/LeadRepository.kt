/*
 * Exposes three lead-candidate calls on the injected SetonexApi (list, convert and exclude), each
 * run inside apiCall so callers get an ApiResult instead of the raw response. The class holds no
 * state, and a candidate is addressed by its Long id.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.ConvertLeadRequest
import com.velterio.setonex.data.remote.dto.ConvertLeadResponse
import com.velterio.setonex.data.remote.dto.LeadCandidateItem
import com.velterio.setonex.data.remote.dto.LeadCandidateListResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LeadRepository @Inject constructor(
    private val api: SetonexApi,
) {
    /**
     * The status defaults to "pending" when the caller gives none, and is passed as-is as the
     * query value.
     */
    suspend fun listCandidates(status: String = "pending"): ApiResult<LeadCandidateListResponse> = apiCall {
        api.listLeadCandidates(status = status)
    }

    /**
     * The free-text comment goes in the request body as a ConvertLeadRequest, not as a URL
     * parameter.
     */
    suspend fun convert(leadCandidateId: Long, comment: String): ApiResult<ConvertLeadResponse> = apiCall {
        api.convertLeadCandidate(leadCandidateId, ConvertLeadRequest(comment = comment))
    }

    suspend fun exclude(leadCandidateId: Long): ApiResult<LeadCandidateItem> = apiCall {
        api.excludeLeadCandidate(leadCandidateId)
    }
}
