/*
 * Handles the broadcast a follow-up notification sends when tapped. It reads the lead id, phone,
 * message and target package from the intent, logs the tap and opens WhatsApp through
 * WhatsAppDeepLink. For a non-negative lead id it then queues a one-time FollowupDispatchWorker
 * carrying that id. The extra keys here must match the ones FollowupNotifier writes.
 */
package com.velterio.setonex.followup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.velterio.setonex.calldetection.CallDetectionDebugStore

const val EXTRA_LEAD_CANDIDATE_ID = "lead_candidate_id"

const val EXTRA_PHONE_NUMBER = "phone_number"

const val EXTRA_MESSAGE_TEXT = "message_text"

const val EXTRA_TARGET_PACKAGE = "target_package"

/** Fired when the rep taps the follow-up notification. */
class FollowupDispatchReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing id reads as -1, which skips the dispatch work but still opens WhatsApp.
        val leadCandidateId = intent.getLongExtra(EXTRA_LEAD_CANDIDATE_ID, -1L)
        // If the phone or the target package is missing, the receiver returns before logging or
        // opening anything, while a missing message just becomes empty text.
        val phone = intent.getStringExtra(EXTRA_PHONE_NUMBER) ?: return
        val message = intent.getStringExtra(EXTRA_MESSAGE_TEXT) ?: ""
        val targetPackage = intent.getStringExtra(EXTRA_TARGET_PACKAGE) ?: return

        CallDetectionDebugStore.logEvent(context.applicationContext, "Follow-up notification tapped for $phone -- opening WhatsApp")

        // Open WhatsApp first, before any dispatch confirmation is queued.
        val whatsappIntent = WhatsAppDeepLink.buildIntent(targetPackage, phone, message)
        context.startActivity(whatsappIntent)

        // Queue a background dispatch confirmation for the lead, if one was given.
        if (leadCandidateId >= 0) {
            // The id goes into the work data under KEY_LEAD_CANDIDATE_ID, the key that doWork
            // reads back and rejects when it is negative.
            val work = OneTimeWorkRequestBuilder<FollowupDispatchWorker>()
                .setInputData(workDataOf(KEY_LEAD_CANDIDATE_ID to leadCandidateId))
                .build()
            WorkManager.getInstance(context.applicationContext).enqueue(work)
        }
    }
}
