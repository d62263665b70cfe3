/*
 * Keeps a rolling on-device record of call-detection events as a JSON list in SharedPreferences
 * and mirrors each event to the server's diagnostic log. logEvent is the only writer: under a lock
 * it prepends the event, trims the list and saves it, then starts a background post through the
 * API fetched from the Hilt singleton graph. eventLog decodes the saved list and clear deletes it.
 * All three work from any Context because they always go through the application context.
 */
package com.velterio.setonex.calldetection

import android.content.Context
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.DiagnosticLogCreateRequest
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Gives the debug store, which only has a Context, the API from the Hilt graph. Private, so Hilt
 * reaches it through the checked-in HiltWrapper_DebugLogEntryPoint.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
private interface DebugLogEntryPoint {
    fun setonexApi(): SetonexApi
}

/**
 * A small local log of call-detection events, newest first and bounded to [MAX_EVENTS]. Each
 * event is also posted to the server's diagnostics log in the background; a failed post is
 * dropped.
 */
object CallDetectionDebugStore {

    @Serializable
    data class DebugEvent(val timestampMillis: Long, val message: String)

    private const val PREFS_NAME = "call_detection_debug"
    private const val KEY_EVENTS = "events"
    private const val MAX_EVENTS = 100
    private const val EVENT_TYPE = "call_detection"

    private val serializer = ListSerializer(DebugEvent.serializer())
    /**
     * SupervisorJob keeps one failed post from cancelling the scope, so later events are still
     * posted; the scope is never cancelled and lives as long as the process.
     */
    private val postScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun logEvent(context: Context, message: String) {
        val event = DebugEvent(System.currentTimeMillis(), message)
        // The lock makes read, prepend and write one step, so two events logged at the same
        // moment, say from the receiver and the worker, cannot overwrite each other.
        synchronized(this) {
            // Example: with 100 events stored, the new one goes first and the oldest, which is
            // last, falls off, so the list stays at 100.
            val events = (listOf(event) + eventLog(context)).take(MAX_EVENTS)
            prefs(context).edit().putString(KEY_EVENTS, Json.encodeToString(serializer, events)).apply()
        }
        val api = EntryPointAccessors
            .fromApplication(context.applicationContext, DebugLogEntryPoint::class.java)
            .setonexApi()
        // The post runs after the local save and outside the lock, so a slow or failing network
        // never delays recording; apiCall turns any failure into an Error that nothing reads.
        postScope.launch {
            apiCall { api.pushDiagnosticLog(DiagnosticLogCreateRequest(eventType = EVENT_TYPE, message = message)) }
        }
    }

    fun eventLog(context: Context): List<DebugEvent> {
        val stored = prefs(context).getString(KEY_EVENTS, null) ?: return emptyList()
        return Json.decodeFromString(serializer, stored)
    }

    fun clear(context: Context) {
        prefs(context).edit().remove(KEY_EVENTS).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
