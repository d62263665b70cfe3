/*
 * Sends call-event requests to the remote API, either paging through recorded calls or posting one
 * new call, and returns the ApiResult built by apiCall instead of the raw response.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.CallEventCreateRequest
import com.velterio.setonex.data.remote.dto.CallEventItem
import com.velterio.setonex.data.remote.dto.CallEventListResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallEventRepository @Inject constructor(private val api: SetonexApi) {

    /**
     * Defaults fetch the first 100 events; limit 100 with offset 100 would ask for the second
     * hundred.
     */
    suspend fun list(limit: Int = 100, offset: Int = 0): ApiResult<CallEventListResponse> =
        apiCall { api.listCallEvents(limit = limit, offset = offset) }

    suspend fun create(
        phoneNumber: String,
        contactName: String,
        callDirection: String,
        callDurationSec: Int,
        calledAt: String,
    ): ApiResult<CallEventItem> =
        apiCall {
            // Arguments pass into the request body unchanged, with no check here on direction,
            // duration or timestamp format.
            api.createCallEvent(
                CallEventCreateRequest(
                    phoneNumber = phoneNumber,
                    contactName = contactName,
                    callDirection = callDirection,
                    callDurationSec = callDurationSec,
                    calledAt = calledAt,
                )
            )
        }
}
