package com.velterio.setonex.followup

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.FollowupRepository

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * This is read from WorkManager input data, not from Intent extras.
 */
const val KEY_LEAD_CANDIDATE_ID = "lead_candidate_id"

/**
 * Sends a dispatch confirmation to the Setonex backend that the rep has tapped "open" on a
 * follow-up. Errors are retried via WorkManager; a failure on the third run attempt is final.
 */
@HiltWorker
class FollowupDispatchWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val followupRepository: FollowupRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // This key must match the one the receiver writes into the work input data.
        val leadCandidateId = inputData.getLong(KEY_LEAD_CANDIDATE_ID, -1L)
        if (leadCandidateId < 0) return Result.failure()

        return when (followupRepository.dispatch(leadCandidateId)) {
            is ApiResult.Success -> Result.success()
            is ApiResult.Error -> if (runAttemptCount < 2) Result.retry() else Result.failure()
        }
    }
}
