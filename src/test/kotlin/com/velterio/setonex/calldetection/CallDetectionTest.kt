/*
 * Sends simulated phone-state broadcasts to the app and checks call detection end to end. The
 * checks cover uploads to SetonexStub, the diagnostics log, the lead list, follow-up
 * notifications, and the retry limits of the upload and dispatch workers. AppRule supplies a
 * signed-in session and a synchronous WorkManager, and grant adds the runtime permissions before
 * each test. phone sends one state change and drains the main looper, after moves the looper clock
 * on to give a call its duration, and poll waits in bounded real time. runToEnd releases enqueued
 * work from its delays so retries finish inside the test.
 */
package com.velterio.setonex.calldetection

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED
import android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER
import android.telephony.TelephonyManager.EXTRA_STATE
import android.telephony.TelephonyManager.EXTRA_STATE_IDLE
import android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK
import android.telephony.TelephonyManager.EXTRA_STATE_RINGING
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.stubPort
import com.velterio.setonex.followup.FollowupDispatchWorker
import com.velterio.setonex.waitForText
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallDetectionTest {
    private val app = AppRule(loggedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Before
    fun grant() {
        shadowOf(app.app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS,
        )
    }

    @Test
    fun incomingOutgoingAndMissedCallsReachStandInLeadsAndDiagnostics() {
        compose.waitForText("Not a partner yet") // loaded: the diagnostics card below keeps its place
        val calls = listOf(
            Triple("+919800000011", "incoming", 1),
            Triple("+919800000022", "outgoing", 2),
            Triple("+919800000033", "missed", 0),
        )
        // An incoming call rings, goes off-hook, then idle. An outgoing call starts off-hook with
        // its number. A missed call rings and goes idle without going off-hook. Example: the
        // outgoing call spends 2 s off-hook and is expected as 2s, while the missed call spends 1
        // s ringing yet is expected as 0s.
        for ((number, direction, seconds) in calls) {
            when (direction) {
                "incoming" -> { phone(EXTRA_STATE_RINGING, number); phone(EXTRA_STATE_OFFHOOK); after(seconds); phone(EXTRA_STATE_IDLE) }
                "outgoing" -> { phone(EXTRA_STATE_OFFHOOK, number); after(seconds); phone(EXTRA_STATE_IDLE) }
                else -> { phone(EXTRA_STATE_RINGING, number); after(1); phone(EXTRA_STATE_IDLE) }
            }
            // The expected log line after upload; its seconds must equal the looper time spent
            // off-hook.
            val uploaded = "Uploaded $direction call $number (${seconds}s) -- follow-up: pending"
            // The newest log entry comes first, so this waits until the head is an upload record
            // and then requires an exact match.
            poll { CallDetectionDebugStore.eventLog(app.app).first().message.startsWith("Uploaded") }
            assertEquals(uploaded, CallDetectionDebugStore.eventLog(app.app).first().message)
            // Refresh reloads the diagnostics card after each call, so the new rows reach the UI.
            compose.onNodeWithText("Refresh").performScrollTo().performClick()
            // the card's list keeps its first row in place when newer rows come in above it
            val log = compose.onNode(hasScrollToNodeAction())
            log.performScrollToNode(hasText(uploaded))
            log.performScrollToNode(hasText("Call ended: $direction $number, ${seconds}s -- queued for upload"))
        }
        // Keyed by phone number, so the comparison below needs exactly one stored event per
        // number, with matching direction and duration.
        val stored = get("setonex/calls/events")["items"]!!.jsonArray.map { it.jsonObject }.associate {
            it.str("phone_number") to (it.str("call_direction") to it["call_duration_sec"]!!.jsonPrimitive.int)
        }
        assertEquals(calls.associate { (n, d, s) -> n to (d to s) }, stored)

        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Setonex Lead").performClick()
        // Waits until the last call's number shows in the lead list before checking each number.
        compose.waitForText(calls.last().first)
        for ((number, direction) in calls) {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(number))
            compose.onNodeWithText(number).assertExists()
            // The direction is checked through icon content descriptions anywhere on screen, not
            // within the number's own row.
            assertTrue(compose.onAllNodesWithContentDescription(direction).fetchSemanticsNodes().isNotEmpty())
        }
    }

    /**
     * A follow-up notification needs both a saved template and the com.whatsapp package. The first
     * missed call, made before the package is installed, must leave no notification. The second
     * must give exactly one, titled with its number and carrying the template body.
     */
    @Test
    fun pendingFollowupIsNotifiedOnlyWithWhatsAppInstalled() {
        template()
        missedCall("+919800000044")
        // Waits until one upload work item has succeeded, so the notification decision has been
        // made before the check.
        awaitUploads(1)
        assertTrue(notifications().isEmpty())

        installWhatsApp()
        missedCall("+919800000055")
        awaitUploads(2)
        val shown = notifications().single()
        assertEquals("Follow up with +919800000055", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Thanks for calling!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    /**
     * With two dispatch failures queued, the worker retries through them and succeeds on its third
     * run, leaving the counter at 0. With four queued, it gives up after three failed runs and
     * leaves one unused, which pins the limit at three attempts.
     */
    @Test
    fun tapOpensWhatsAppAndDispatchIsRetriedThenGivenUp() {
        template()
        installWhatsApp()
        missedCall("+919800000066")
        poll { notifications().isNotEmpty() }
        // contentIntent is the PendingIntent that tapping the notification sends.
        val tap = notifications().single().contentIntent

        SetonexStub.failNextDispatches = 2
        tap.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains the queue of started activities and keeps the last one started.
        val opened = generateSequence { shadowOf(app.app).nextStartedActivity }.last()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("com.whatsapp", opened.`package`)
        // The phone parameter carries the number without its leading plus.
        assertEquals("919800000066", opened.data!!.getQueryParameter("phone"))
        assertEquals("Thanks for calling!", opened.data!!.getQueryParameter("text"))
        // first is the finished work's id, and it is excluded later so the second tap's work is
        // found on its own.
        val (first, succeeded) = runToEnd(FollowupDispatchWorker::class.java)
        assertEquals(WorkInfo.State.SUCCEEDED, succeeded)
        assertEquals(0, SetonexStub.failNextDispatches)
        assertEquals("dispatched", get("setonex/calls/events")["items"]!!.jsonArray.single().jsonObject.str("follow_up_status"))

        // three failed runs and no fourth
        SetonexStub.failNextDispatches = 4
        // The second tap must bring a new dispatch work item, which runToEnd finds by excluding
        // first.
        tap.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WorkInfo.State.FAILED, runToEnd(FollowupDispatchWorker::class.java, first).second)
        assertEquals(1, SetonexStub.failNextDispatches)
    }

    @Test
    fun failedUploadIsRetriedAndGivenUpAfterTheThirdAttempt() {
        // With the stub stopped, every upload attempt fails. finally restarts it so the get calls
        // and later steps can reach it.
        SetonexStub.stop()
        try {
            missedCall("+919800000077")
            assertEquals(WorkInfo.State.FAILED, runToEnd(CallEventUploadWorker::class.java).second)
        } finally {
            SetonexStub.start(stubPort())
        }
        // Failure entries are matched by prefix, and the newest-first log puts the third attempt
        // at the head.
        val failures = CallDetectionDebugStore.eventLog(app.app).map { it.message }.filter { it.startsWith("Upload of missed call") }
        assertEquals(3, failures.size)
        assertTrue(failures.first(), failures.first().contains("(attempt 3)"))
    }

    private fun phone(state: String, number: String? = null) {
        // The number extra is null for state changes that carry none. Idling the looper delivers
        // the broadcast to the registered receivers before this returns.
        app.app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, number))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The receiver times calls by the monotonic clock, which Robolectric's looper moves on. */
    private fun after(seconds: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds.toLong()))

    private fun missedCall(number: String) {
        phone(EXTRA_STATE_RINGING, number)
        phone(EXTRA_STATE_IDLE)
    }

    /**
     * Creates the template through the backend with the session's token, as another device would.
     */
    private fun template() =
        app.post("setonex/templates", """{"name":"Thanks","body_text":"Thanks for calling!"}""", app.token())

    private fun installWhatsApp() =
        shadowOf(app.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })

    private fun notifications() = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Work is looked up by a tag equal to the worker's class name, and the test relies on the app
     * tagging it that way.
     */
    private fun workInfos(worker: Class<*>) = WorkManager.getInstance(app.app).getWorkInfosByTag(worker.name).get()

    private fun awaitUploads(count: Int) = poll {
        workInfos(CallEventUploadWorker::class.java).count { it.state == WorkInfo.State.SUCCEEDED } == count
    }

    /** Runs the [worker]'s work (not [done]) to its end, letting each retry's backoff pass at once. */
    private fun runToEnd(worker: Class<*>, done: UUID? = null): Pair<UUID, WorkInfo.State> {
        // The !! requires the test WorkManager that AppRule initialized.
        val driver = WorkManagerTestInitHelper.getTestDriver(app.app)!!
        var info: WorkInfo? = null
        poll {
            // single throws unless exactly one work item other than done exists for the worker.
            info = workInfos(worker).single { it.id != done }
            // An ENQUEUED item is waiting on its initial or backoff delay, and setInitialDelayMet
            // releases it so each retry runs without real waiting.
            if (info!!.state == WorkInfo.State.ENQUEUED) driver.setInitialDelayMet(info!!.id)
            info!!.state.isFinished
        }
        return info!!.id to info!!.state
    }

    /**
     * Sends an authenticated GET to the backend and parses the response body as a JSON object.
     */
    private fun get(path: String): JsonObject = Json.parseToJsonElement(
        OkHttpClient().newCall(
            Request.Builder().url(app.app.getString(com.velterio.setonex.R.string.api_base_url) + path)
                .header("Authorization", "Bearer ${app.token()}").build()
        ).execute().use { it.body!!.string() }
    ).jsonObject

    /**
     * Throws when the field is missing.
     */
    private fun JsonObject.str(name: String) = this[name]!!.jsonPrimitive.content
}

/** Waits (real time, bounded) for work done on other threads, letting the main looper run meanwhile. */
fun poll(seconds: Int = 30, condition: () -> Boolean) {
    // Checks 20 times a second: the 30-second default gives 600 rounds, and each drains the main
    // looper before sleeping 50 ms.
    repeat(seconds * 20) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    // One last check after the final sleep, so a condition met during it still passes.
    if (!condition()) fail("condition not met within $seconds s")
}
