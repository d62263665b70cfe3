/*
 * Turns the phone's call-state broadcasts into one record per finished call. Every broadcast is
 * handled by a fresh receiver, so the previous state, the number, the direction flag, the
 * wall-clock start and the monotonic answer time are kept between broadcasts in a private
 * SharedPreferences file. RINGING and OFFHOOK only update that file and the debug log. IDLE works
 * out direction and length, wipes the file, looks up a contact name and enqueues
 * CallEventUploadWorker with the call's data.
 */
package com.velterio.setonex.calldetection

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Follows TelephonyManager.ACTION_PHONE_STATE_CHANGED through RINGING/OFFHOOK/IDLE:
 * RINGING -> OFFHOOK -> IDLE is an answered incoming call, IDLE -> OFFHOOK -> IDLE an outgoing
 * call, RINGING -> IDLE a missed call. Each broadcast gets a new receiver, so the call in progress
 * is kept in SharedPreferences. When the call ends it is logged and CallEventUploadWorker is
 * enqueued.
 */
class CallStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and so is a broadcast that carries no state extra.
        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) return
        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
        // The number comes only when the call log may be read, and then the same state is often
        // broadcast twice, once with and once without it.
        @Suppress("DEPRECATION")
        val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaulting to IDLE means the first broadcast after install, or after the file was wiped,
        // is compared against a phone at rest.
        val lastState = prefs.getString(KEY_LAST_STATE, TelephonyManager.EXTRA_STATE_IDLE)
        val now = System.currentTimeMillis()
        // Durations run on the monotonic clock, which a change of the wall clock does not move.
        val elapsed = SystemClock.elapsedRealtime()

        // An IDLE repeat must not carry a number over into the next call.
        if (!number.isNullOrBlank() && state != TelephonyManager.EXTRA_STATE_IDLE) {
            // The number is saved before the repeat check below, so the second copy of a state,
            // the one that brings the number, still stores it even though nothing else changes.
            prefs.edit().putString(KEY_NUMBER, number).apply()
        }
        // A repeated state stops here, so each transition is handled and logged once.
        if (state == lastState) return

        when (state) {
            TelephonyManager.EXTRA_STATE_RINGING -> {
                // The start time is the wall-clock moment ringing began; it is later sent as
                // called_at.
                prefs.edit()
                    .putString(KEY_LAST_STATE, state)
                    .putBoolean(KEY_INCOMING, true)
                    .putLong(KEY_START_MILLIS, now)
                    .apply()
                CallDetectionDebugStore.logEvent(appContext, "Incoming call ringing: ${number ?: "unknown number"}")
            }
            TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                // Coming from RINGING means an incoming call was answered; coming from IDLE means
                // the user dialled out.
                val incoming = lastState == TelephonyManager.EXTRA_STATE_RINGING
                val editor = prefs.edit()
                    .putString(KEY_LAST_STATE, state)
                    .putBoolean(KEY_INCOMING, incoming)
                    .putLong(KEY_ANSWERED_MILLIS, elapsed)
                // An incoming call keeps the ring time saved earlier as its start; an outgoing
                // call starts now.
                if (!incoming) editor.putLong(KEY_START_MILLIS, now)
                editor.apply()
                CallDetectionDebugStore.logEvent(
                    appContext,
                    if (incoming) "Incoming call answered" else "Outgoing call started: ${number ?: "unknown number"}"
                )
            }
            TelephonyManager.EXTRA_STATE_IDLE -> {
                val phoneNumber = prefs.getString(KEY_NUMBER, null)
                // If no start was saved, the call is dated at the moment it ended.
                val startMillis = prefs.getLong(KEY_START_MILLIS, now)
                val direction: String
                val durationSec: Int
                // RINGING straight to IDLE means nobody answered, so the call is missed and has no
                // length.
                if (lastState == TelephonyManager.EXTRA_STATE_RINGING) {
                    direction = DIRECTION_MISSED
                    durationSec = 0
                } else {
                    direction = if (prefs.getBoolean(KEY_INCOMING, false)) DIRECTION_INCOMING else DIRECTION_OUTGOING
                    // Length runs from going off-hook, not from ringing: answered at elapsed 50000
                    // ms and ended at 125500 ms gives 75500 / 1000 = 75 s, the remainder dropped.
                    durationSec = ((elapsed - prefs.getLong(KEY_ANSWERED_MILLIS, elapsed)) / 1000).toInt()
                }
                // The call is over: forget it before the next one starts.
                prefs.edit().clear().putString(KEY_LAST_STATE, state).apply()

                // Without a number the call cannot be sent, so it is only logged; the file is
                // already wiped, so nothing carries into the next call.
                if (phoneNumber.isNullOrBlank()) {
                    CallDetectionDebugStore.logEvent(appContext, "Call ended ($direction) but its number is unknown -- not uploaded")
                    return
                }
                // An unreadable or unmatched contact gives "", which is uploaded as the contact
                // name.
                val contactName = lookupContactName(appContext, phoneNumber)
                CallDetectionDebugStore.logEvent(
                    appContext,
                    "Call ended: $direction $phoneNumber${if (contactName.isNotEmpty()) " ($contactName)" else ""}, ${durationSec}s -- queued for upload"
                )
                // called_at is the start time in ISO-8601 form with the device's UTC offset, so
                // the server receives an absolute moment.
                val calledAt = OffsetDateTime.ofInstant(Instant.ofEpochMilli(startMillis), ZoneId.systemDefault())
                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                val work = OneTimeWorkRequestBuilder<CallEventUploadWorker>()
                    .setInputData(
                        workDataOf(
                            CallEventUploadWorker.KEY_PHONE_NUMBER to phoneNumber,
                            CallEventUploadWorker.KEY_CONTACT_NAME to contactName,
                            CallEventUploadWorker.KEY_CALL_DIRECTION to direction,
                            CallEventUploadWorker.KEY_CALL_DURATION_SEC to durationSec,
                            CallEventUploadWorker.KEY_CALLED_AT to calledAt,
                        )
                    )
                    .build()
                // Handing the upload to WorkManager lets it outlive this short-lived receiver and
                // follow the worker's retry rules.
                WorkManager.getInstance(appContext).enqueue(work)
            }
        }
    }

    /** The contact's display name, or "" when contacts may not be read or none matches. */
    private fun lookupContactName(context: Context, phoneNumber: String): String {
        // Without READ_CONTACTS the provider query would throw a SecurityException, so the name is
        // skipped instead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        // The number is URL-encoded so characters such as + and # survive as a single path
        // segment.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
        // A null cursor or an empty result falls through to ""; use closes the cursor on every
        // path, the early return included.
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0).orEmpty()
        }
        return ""
    }

    private companion object {
        const val PREFS_NAME = "call_state"
        const val KEY_LAST_STATE = "last_state"
        const val KEY_NUMBER = "number"
        const val KEY_INCOMING = "incoming"
        const val KEY_START_MILLIS = "start_millis"
        const val KEY_ANSWERED_MILLIS = "answered_millis"
        const val DIRECTION_INCOMING = "incoming"
        const val DIRECTION_OUTGOING = "outgoing"
        const val DIRECTION_MISSED = "missed"
    }
}
