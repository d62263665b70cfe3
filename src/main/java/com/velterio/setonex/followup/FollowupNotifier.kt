/*
 * Builds and posts the high-priority follow-up notification whose tap broadcasts to
 * FollowupDispatchReceiver. show first resolves a WhatsApp package and then makes sure the channel
 * exists. It packs the lead id, phone, message and package into the broadcast intent and posts the
 * notification under an id taken from the lead id. ensureChannel can be called any number of
 * times, since it stops once the channel exists.
 */
package com.velterio.setonex.followup

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.velterio.setonex.data.local.FollowupPreferences

const val FOLLOWUP_NOTIFICATION_CHANNEL_ID = "setonex_followups"

object FollowupNotifier {

    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is returned from here untouched, so changes to the name, importance
        // or description below never reach a device that already created it.
        if (manager.getNotificationChannel(FOLLOWUP_NOTIFICATION_CHANNEL_ID) != null) return

        val channel = NotificationChannel(
            FOLLOWUP_NOTIFICATION_CHANNEL_ID,
            "WhatsApp Follow-ups",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "One tap opens WhatsApp pre-filled after a call -- you still tap Send yourself."
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Surfaces a follow-up notification. Does nothing if [WhatsAppDeepLink.resolveTargetPackage]
     * returns no target package.
     */
    suspend fun show(
        context: Context,
        preferences: FollowupPreferences,
        leadCandidateId: Long,
        phoneNumber: String,
        contactName: String,
        messageText: String
    ) {
        val targetPackage = WhatsAppDeepLink.resolveTargetPackage(context, preferences) ?: return
        ensureChannel(context)

        // These extras use the same keys the receiver reads, so renaming a key on either side
        // breaks the tap path.
        val openIntent = Intent(context, FollowupDispatchReceiver::class.java).apply {
            putExtra(EXTRA_LEAD_CANDIDATE_ID, leadCandidateId)
            putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            putExtra(EXTRA_MESSAGE_TEXT, messageText)
            putExtra(EXTRA_TARGET_PACKAGE, targetPackage)
        }
        // The request code is the lead id as an Int, for example 42 for lead 42, so each lead gets
        // its own PendingIntent. FLAG_UPDATE_CURRENT only swaps the extras when the same lead
        // repeats, and FLAG_IMMUTABLE keeps those extras fixed once created.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            leadCandidateId.toInt(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // A blank contact name, including one made only of spaces, falls back to the phone number
        // in the title.
        val displayTarget = contactName.ifBlank { phoneNumber }
        val notification = NotificationCompat.Builder(context, FOLLOWUP_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle("Follow up with $displayTarget")
            .setContentText(messageText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        val manager = context.getSystemService(NotificationManager::class.java)
        // Posting with the same id as the request code replaces any earlier follow-up for that
        // lead instead of stacking a second one. If there is no NotificationManager, the post is
        // skipped silently.
        manager?.notify(leadCandidateId.toInt(), notification)
    }
}
