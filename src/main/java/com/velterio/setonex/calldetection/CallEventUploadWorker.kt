/*
 * Background work that takes one ended call from its input data, sends it to the server through
 * CallEventRepository and reacts to the reply. CallStateReceiver fills the input under the keys in
 * the companion object. A missing number, direction or call time fails the work at once. On
 * success the outcome is written to the debug log and, when the server marks the follow-up as
 * pending, FollowupNotifier shows it using the saved WhatsApp preference.
 */
package com.velterio.setonex.calldetection

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velterio.setonex.data.local.FollowupPreferences
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.repository.CallEventRepository
import com.velterio.setonex.followup.FollowupNotifier
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Uploads one finished call to the backend. When the reply says a follow-up is pending, the
 * follow-up notification is shown. A failed upload is retried as FollowupDispatchWorker does.
 */
@HiltWorker
class CallEventUploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val callEventRepository: CallEventRepository,
    private val followupPreferences: FollowupPreferences,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Missing input fails instead of retrying, because it would be missing on every later
        // attempt too.
        val phoneNumber = inputData.getString(KEY_PHONE_NUMBER) ?: return Result.failure()
        val contactName = inputData.getString(KEY_CONTACT_NAME).orEmpty()
        val callDirection = inputData.getString(KEY_CALL_DIRECTION) ?: return Result.failure()
        // A missing duration reads as 0 rather than failing, the same value missed calls are sent
        // with.
        val callDurationSec = inputData.getInt(KEY_CALL_DURATION_SEC, 0)
        val calledAt = inputData.getString(KEY_CALLED_AT) ?: return Result.failure()

        return when (val result = callEventRepository.create(
            phoneNumber = phoneNumber,
            contactName = contactName,
            callDirection = callDirection,
            callDurationSec = callDurationSec,
            calledAt = calledAt,
        )) {
            is ApiResult.Success -> {
                val item = result.data
                CallDetectionDebugStore.logEvent(
                    applicationContext,
                    "Uploaded $callDirection call $phoneNumber (${callDurationSec}s) -- follow-up: ${item.followUpStatus ?: "none"}"
                )
                // Only the exact status "pending" shows a notification; a null or any other status
                // is just logged.
                if (item.followUpStatus == "pending") {
                    FollowupNotifier.show(
                        context = applicationContext,
                        preferences = followupPreferences,
                        leadCandidateId = item.leadCandidateId,
                        phoneNumber = item.phoneNumber,
                        contactName = item.contactName,
                        messageText = item.messageText.orEmpty(),
                    )
                }
                Result.success()
            }
            is ApiResult.Error -> {
                CallDetectionDebugStore.logEvent(
                    applicationContext,
                    "Upload of $callDirection call $phoneNumber failed (attempt ${runAttemptCount + 1}): ${result.message}"
                )
                // Attempts 0 and 1 ask for a retry and attempt 2 gives up, so one call is tried at
                // most three times; HTTP errors and network errors are handled the same way.
                if (runAttemptCount < 2) Result.retry() else Result.failure()
            }
        }
    }

    companion object {
        const val KEY_PHONE_NUMBER = "phone_number"
        const val KEY_CONTACT_NAME = "contact_name"
        const val KEY_CALL_DIRECTION = "call_direction"
        const val KEY_CALL_DURATION_SEC = "call_duration_sec"
        const val KEY_CALLED_AT = "called_at"
    }
}
