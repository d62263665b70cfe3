/*
 * Collects app telemetry (network calls, log lines, user actions, screen changes, crashes and
 * main-thread stalls) as JSON events, appends them one per line to a file in app storage, and
 * uploads them in batches. init must run first: it loads per-site settings from SharedPreferences,
 * installs the crash handler and screen tracker, and on its first call starts one daemon thread
 * that runs flush every 5 seconds and the ANR watchdog. Ordinary events are dropped while
 * monitoring is disabled, but auth failures and crash events that fail to upload go through
 * pushCriticalEvent and are queued anyway. The queue file is guarded by queueLock and capped at
 * 500 lines, keeping the newest. identify, enable and disable persist their state and send an
 * identify request with device details.
 */
package com.melmetec.logmonitor

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

object TSSLogMonitor {
    private const val TAG = "TSSLogMonitor"

    private const val PREFS_NAME = "tss_log_monitor_prefs"
    private const val QUEUE_FILE_NAME = "tss_log_monitor_queue.jsonl"

    private const val MAX_QUEUED_EVENTS = 500
    private const val FLUSH_INTERVAL_SECONDS = 5L
    private const val CRASH_UPLOAD_TIMEOUT_MS = 3000
    private const val ANR_THRESHOLD_MS = 5000L
    private const val ANR_CHECK_INTERVAL_SECONDS = 5L

    /**
     * Matches a bearer token up to its trailing padding, so "Bearer abc.def==" becomes "Bearer
     * [REDACTED]".
     */
    private val bearerRegex = Regex("Bearer\\s+[A-Za-z0-9\\-._~+/]+=*", RegexOption.IGNORE_CASE)
    /**
     * Group 1 keeps the key word in its original case, and the value must be at least 4
     * characters, so "token=ab" is left as is.
     */
    private val secretKvRegex = Regex("(api[_-]?key|secret|token|password)\\s*[:=]\\s*\"?[A-Za-z0-9\\-._~+/]{4,}\"?", RegexOption.IGNORE_CASE)
    /**
     * Any standalone run of 13 to 19 digits is masked, which also catches long numeric IDs and
     * millisecond timestamps.
     */
    private val cardLikeRegex = Regex("\\b\\d{13,19}\\b")

    /**
     * The three replacements run in order on the running result. For example, 'apiKey: "abcd1234"'
     * comes out as "apiKey=[REDACTED]", with the separator normalised to "=" and the quotes
     * dropped.
     */
    private fun redact(input: String): String {
        if (input.isEmpty()) return input
        var out = input
        out = out.replace(bearerRegex, "Bearer [REDACTED]")
        out = out.replace(secretKvRegex) { m -> "${m.groupValues[1]}=[REDACTED]" }
        out = out.replace(cardLikeRegex, "[REDACTED]")
        return out
    }

    /**
     * Suffixes every preference key, so each site key keeps its own enabled flag, user and
     * anonymous id.
     */
    private var siteKey: String = ""
    private var apiBase: String = ""
    private var appName: String = "default"
    private lateinit var appContextRef: Context
    private lateinit var prefs: SharedPreferences

    /**
     * Volatile because the scheduler thread and main-thread callbacks read it without taking the
     * object's lock.
     */
    @Volatile private var enabled: Boolean = false
    private var externalUserId: String? = null
    private var externalUserLabel: String? = null
    private var anonymousDeviceId: String = ""

    private lateinit var queueFile: File
    private val queueLock = Any()
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Written only from activity lifecycle callbacks, which run on the main thread.
     */
    private var currentScreenName: String? = null

    /**
     * Used by the watchdog to probe whether the main thread is still processing messages.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Synchronized with identify, enable and disable. A repeated call re-reads preferences and
     * installs another crash handler and ScreenTracker, but keeps the existing scheduler.
     */
    @Synchronized
    fun init(context: Context, siteKey: String, apiBase: String, appName: String = "default") {
        this.siteKey = siteKey
        // Paths passed to postSync start with "/", so a trailing slash here would produce a double
        // slash in the request URL.
        this.apiBase = apiBase.trimEnd('/')
        this.appName = appName
        val app = context.applicationContext
        this.appContextRef = app
        this.prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        this.queueFile = File(app.filesDir, QUEUE_FILE_NAME)

        this.enabled = prefs.getBoolean(prefKeyEnabled(), false)
        this.externalUserId = prefs.getString(prefKeyUserId(), null)
        this.externalUserLabel = prefs.getString(prefKeyUserLabel(), null)
        // The anonymous id is generated once per site key and persisted, so it stays stable across
        // launches until app data is cleared.
        var anon = prefs.getString(prefKeyAnonId(), null)
        if (anon == null) {
            anon = "anon_${UUID.randomUUID()}"
            prefs.edit().putString(prefKeyAnonId(), anon).apply()
        }
        this.anonymousDeviceId = anon

        installCrashHandler()
        if (app is Application) {
            app.registerActivityLifecycleCallbacks(ScreenTracker())
        } else {
            Log.w(TAG, "init() was given a non-Application context -- screen navigation capture is disabled.")
        }

        if (scheduler == null) {
            // A single daemon thread, so flush, identify posts and watchdog checks all run one
            // after another on it, and it does not keep the process alive.
            val s = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "tss-log-monitor").apply { isDaemon = true } }
            scheduler = s
            // Fixed delay means the next flush starts 5 s after the previous one finishes, however
            // long an upload takes.
            s.scheduleWithFixedDelay({ flush() }, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS)
            startAnrWatchdog()
        }
    }

    /**
     * The id and label are stored before the identify request, so a later init restores them even
     * if the request fails.
     */
    @Synchronized
    fun identify(externalUserId: String, label: String? = null) {
        this.externalUserId = externalUserId
        this.externalUserLabel = label
        prefs.edit().putString(prefKeyUserId(), externalUserId).putString(prefKeyUserLabel(), label).apply()
        syncIdentify()
    }

    /**
     * The new flag is reported to the server only when an external user id has been set, because
     * syncIdentify returns early otherwise.
     */
    @Synchronized
    fun enable() {
        enabled = true
        prefs.edit().putBoolean(prefKeyEnabled(), true).apply()
        syncIdentify()
    }

    @Synchronized
    fun disable() {
        enabled = false
        prefs.edit().putBoolean(prefKeyEnabled(), false).apply()
        syncIdentify()
    }

    /**
     * Only url and error are redacted, while method and functionName are sent as given. A null
     * functionName drops the key, because org.json removes a mapping that is put with null,
     * whereas status and duration become explicit JSON nulls.
     */
    fun logNetworkCall(method: String, url: String, functionName: String?, status: Int?, durationMs: Long?, completed: Boolean, error: String?) {
        val payload = JSONObject()
            .put("requestId", UUID.randomUUID().toString())
            .put("method", method)
            .put("url", redact(url))
            .put("functionName", functionName)
            .put("resourceType", "http")
            .put("timeStamp", System.currentTimeMillis())
            .put("status", status ?: JSONObject.NULL)
            .put("durationMs", durationMs ?: JSONObject.NULL)
            .put("completed", completed)
            .put("error", if (error != null) redact(error) else JSONObject.NULL)
        pushEvent("network", payload)
    }

    fun logError(throwable: Throwable, message: String? = null) {
        // The optional message is prefixed to the full stack trace, and the whole text is redacted
        // together.
        val text = (if (message != null) "$message: " else "") + Log.getStackTraceString(throwable)
        val payload = JSONObject().put("level", "error").put("message", redact(text)).put("timestamp", isoNow())
        pushEvent("console", payload)
    }

    fun log(message: String, level: String = "warn") {
        val payload = JSONObject().put("level", level).put("message", redact(message)).put("timestamp", isoNow())
        pushEvent("console", payload)
    }

    /**
     * With details, the message becomes "name: details".
     */
    fun logAction(name: String, details: String? = null) {
        val message = if (details != null) "$name: $details" else name
        val payload = JSONObject().put("level", "action").put("message", redact(message)).put("timestamp", isoNow())
        pushEvent("console", payload)
    }

    // ALWAYS queued regardless of enabled, like the uncaught-exception handler
    // below. Lands with the next flush cycle rather than being uploaded at once.
    fun logAuthFailure(reason: String) {
        val payload = JSONObject().put("level", "error").put("message", redact("Login failed: $reason")).put("timestamp", isoNow())
        pushCriticalEvent("console", payload)
    }

    private fun prefKeyEnabled() = "enabled:$siteKey"
    private fun prefKeyUserId() = "user_id:$siteKey"
    private fun prefKeyUserLabel() = "user_label:$siteKey"
    private fun prefKeyAnonId() = "anon_device_id:$siteKey"
    private fun isoNow(): String = Instant.now().toString()
    /**
     * Prefers the identified user. Before init the anonymous id is still empty, so the result is
     * null, and flush then leaves the queue untouched.
     */
    private fun effectiveUserId(): String? = externalUserId ?: anonymousDeviceId.ifEmpty { null }

    private fun pushEvent(type: String, payload: JSONObject) {
        if (!enabled) return
        pushCriticalEvent(type, payload)
    }

    /**
     * Events are silently dropped before init, because the queue file does not exist yet. Each
     * event is wrapped with its type and a capture time that is separate from any timestamp in the
     * payload.
     */
    private fun pushCriticalEvent(type: String, payload: JSONObject) {
        if (!::queueFile.isInitialized) return
        val event = JSONObject().put("type", type).put("payload", payload).put("capturedAt", isoNow())
        synchronized(queueLock) {
            try {
                FileWriter(queueFile, true).use { it.append(event.toString()).append('\n') }
                // Rereads the whole file after every append to enforce the cap.
                trimQueueIfOversizeLocked()
            } catch (e: Exception) {
                Log.w(TAG, "Could not write to log queue", e)
            }
        }
    }

    /**
     * The caller must hold queueLock. With 501 lines, the oldest one is dropped and the newest 500
     * are rewritten.
     */
    private fun trimQueueIfOversizeLocked() {
        val lines = readQueueLinesLocked()
        if (lines.size > MAX_QUEUED_EVENTS) {
            val kept = lines.takeLast(MAX_QUEUED_EVENTS)
            queueFile.writeText(kept.joinToString("\n", postfix = "\n"))
        }
    }

    /**
     * Blank lines are skipped. A read error returns an empty list, which callers treat like an
     * empty queue.
     */
    private fun readQueueLinesLocked(): List<String> {
        if (!queueFile.exists()) return emptyList()
        return try {
            queueFile.bufferedReader().useLines { seq -> seq.filter { it.isNotBlank() }.toList() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Runs on the scheduler every cycle and from the crash handler. It does not check enabled, so
     * critical events queued while monitoring is disabled are still uploaded.
     */
    private fun flush() {
        if (!::queueFile.isInitialized) return
        val uid = effectiveUserId() ?: return
        // The snapshot and truncation happen together under the lock, so events appended during
        // the upload land in the emptied file and are not lost. The early return inside the block
        // exits flush and releases the lock.
        val lines = synchronized(queueLock) {
            val l = readQueueLinesLocked()
            if (l.isEmpty()) return
            queueFile.writeText("")
            l
        }
        val events = JSONArray()
        // Lines that are not valid JSON are dropped from the batch and are not written back.
        for (l in lines) {
            try {
                events.put(JSONObject(l))
            } catch (_: Exception) {
            }
        }
        val body = JSONObject()
            .put("site_key", siteKey)
            .put("external_user_id", uid)
            .put("events", events)
            .put("platform", "android")
            .put("app_name", appName)
        // On failure, the snapshot is put back ahead of the events queued since, and only the
        // newest 500 are kept. For example, 300 unsent plus 250 new gives 550, so the oldest 50 of
        // the snapshot are lost.
        if (!postSync("/log-monitor/events", body, 10000)) {
            synchronized(queueLock) {
                val current = readQueueLinesLocked()
                val merged = (lines + current).takeLast(MAX_QUEUED_EVENTS)
                queueFile.writeText(merged.joinToString("\n", postfix = if (merged.isNotEmpty()) "\n" else ""))
            }
        }
    }

    /**
     * Anonymous users never send an identify request, since this needs an explicit external user
     * id.
     */
    private fun syncIdentify() {
        val uid = externalUserId ?: return
        val body = JSONObject()
            .put("site_key", siteKey)
            .put("external_user_id", uid)
            .put("label", externalUserLabel ?: JSONObject.NULL)
            .put("is_monitoring_enabled", enabled)
            .put("platform", "android")
            .put("app_name", appName)
            .put("device", collectDeviceInfo())
        // Only attached when a location permission has already been granted.
        val location = collectLastKnownLocationIfPermitted()
        if (location != null) body.put("location", location)
        postFireAndForget("/log-monitor/identify", body)
    }

    /**
     * If the package lookup fails, the app version fields are simply left out. API 28 and above
     * report the long version code, while older versions widen the int code.
     */
    private fun collectDeviceInfo(): JSONObject {
        val info = JSONObject()
            .put("manufacturer", Build.MANUFACTURER ?: "")
            .put("model", Build.MODEL ?: "")
            .put("osVersion", Build.VERSION.RELEASE ?: "")
            .put("sdkInt", Build.VERSION.SDK_INT)
        try {
            val pm = appContextRef.packageManager
            val pi = pm.getPackageInfo(appContextRef.packageName, 0)
            info.put("appVersionName", pi.versionName ?: "")
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else pi.versionCode.toLong()
            info.put("appVersionCode", code)
        } catch (_: Exception) {
        }
        return info
    }

    private fun hasPermission(permission: String): Boolean {
        return try {
            appContextRef.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            false
        }
    }

    /**
     * When several providers have a cached fix, the one with the latest time wins. capturedAt is
     * that fix's epoch-millisecond time, not the time of sending.
     */
    private fun collectLastKnownLocationIfPermitted(): JSONObject? {
        // Deliberately never calls requestLocationUpdates/getCurrentLocation -- only
        // ever reads a location the host app already obtained on its own.
        val fine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!fine && !coarse) return null
        return try {
            val lm = appContextRef.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            var best: Location? = null
            // getProviders(true) lists only the providers that are currently enabled.
            for (provider in lm.getProviders(true)) {
                val loc = try {
                    lm.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                } ?: continue
                if (best == null || loc.time > best.time) best = loc
            }
            best?.let {
                JSONObject()
                    .put("latitude", it.latitude)
                    .put("longitude", it.longitude)
                    .put("capturedAt", it.time)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Once init has run, the post is queued on the scheduler thread. Without a scheduler, it
     * blocks the calling thread.
     */
    private fun postFireAndForget(path: String, body: JSONObject) {
        val s = scheduler
        if (s != null) s.execute { postSync(path, body, 10000) } else postSync(path, body, 10000)
    }

    /**
     * Returns true only for a 2xx status. A bad URL, a timeout or an I/O error all yield false
     * instead of throwing. The same timeout applies to both connecting and reading.
     */
    private fun postSync(path: String, body: JSONObject, timeoutMs: Int): Boolean {
        return try {
            val conn = URL(apiBase + path).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.setRequestProperty("Content-Type", "application/json")
            try {
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                val code = conn.responseCode
                code in 200..299
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun installCrashHandler() {
        // Each handler keeps the one it replaced, so after a second init the new handler chains
        // to the first one, which chains to the platform's.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Crash events are sent whatever the enabled flag, but only when some user id, external or
        // anonymous, is available.
        Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { thread, throwable ->
            try {
                val uid = effectiveUserId()
                if (uid != null) {
                    val payload = JSONObject()
                        .put("level", "uncaught")
                        .put("message", redact("${throwable.javaClass.name} on ${thread.name}: ${Log.getStackTraceString(throwable)}"))
                        .put("timestamp", isoNow())
                    val body = JSONObject()
                        .put("site_key", siteKey)
                        .put("external_user_id", uid)
                        .put("events", JSONArray().put(JSONObject().put("type", "console").put("payload", payload).put("capturedAt", isoNow())))
                        .put("platform", "android")
                        .put("app_name", appName)
                    // This posts straight away with a 3 s timeout because the process is about to
                    // die. Only if this upload fails is the event queued, to be sent by a later flush.
                    if (postSync("/log-monitor/events", body, CRASH_UPLOAD_TIMEOUT_MS)) flush() else pushCriticalEvent("console", payload)
                }
            } catch (_: Exception) {
            } finally {
                // Runs even if reporting threw, so the previous handler, or a process exit with
                // status 10, always follows.
                if (previous != null) previous.uncaughtException(thread, throwable) else {
                    Log.e(TAG, "Uncaught exception, no previous handler installed", throwable)
                    Runtime.getRuntime().exit(10)
                }
            }
        })
    }

    /**
     * Each check posts a probe to the main thread and then sleeps for the threshold on the
     * scheduler thread. Because of the fixed delay, checks begin about every 10 s, and flushes
     * wait during each sleep.
     */
    private fun startAnrWatchdog() {
        val pong = AtomicLong(System.currentTimeMillis())
        val s = scheduler ?: return
        s.scheduleWithFixedDelay({
            if (!enabled) return@scheduleWithFixedDelay
            val pingTime = System.currentTimeMillis()
            val responded = AtomicBoolean(false)
            mainHandler.post {
                responded.set(true)
                pong.set(System.currentTimeMillis())
            }
            Thread.sleep(ANR_THRESHOLD_MS)
            // If the main thread is blocked, the probe has not run after 5 s, so an event is
            // recorded with a duration of at least 5000 ms. The probe still runs later, once the
            // main thread is free.
            if (!responded.get()) {
                val anr = JSONObject()
                    .put("name", "anr")
                    .put("entryType", "anr")
                    .put("duration", System.currentTimeMillis() - pingTime)
                    .put("startTime", pingTime)
                // Uses pushEvent, so stalls are recorded only while monitoring is enabled.
                pushEvent("performance", anr)
            }
        }, ANR_CHECK_INTERVAL_SECONDS, ANR_CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS)
    }

    /**
     * Only resumes matter. Opening Main, then Settings, then going back gives three events (null
     * to Main, Main to Settings, Settings to Main), while resuming the same activity after a pause
     * gives none.
     */
    private class ScreenTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            val name = activity.javaClass.simpleName
            val prev = currentScreenName
            currentScreenName = name
            if (prev != name) {
                val payload = JSONObject().put("screenName", name).put("previousScreenName", prev ?: JSONObject.NULL)
                pushEvent("navigation", payload)
            }
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
