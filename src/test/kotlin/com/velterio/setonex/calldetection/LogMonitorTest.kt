/*
 * Checks that TSSLogMonitor sends only lines logged after sign-in turns monitoring on, identifies
 * the user by email, and reports an uncaught crash once while still passing it to the handler
 * installed before it. Both tests run against the real activity under Robolectric and read sent
 * events back from SetonexStub.logMonitorEvents as raw JSON strings. The first test polls because
 * delivery is asynchronous. The second counts immediately after a joined crash thread.
 */
package com.velterio.setonex.calldetection

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.melmetec.logmonitor.TSSLogMonitor
import com.velterio.setonex.AppRule
import com.velterio.setonex.EMAIL
import com.velterio.setonex.MainActivity
import com.velterio.setonex.PASSWORD
import com.velterio.setonex.R
import com.velterio.setonex.auth.signIn
import com.velterio.setonex.waitForText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogMonitorTest {
    /**
     * Starts signed out, so the first test can log one line before sign-in and another after it.
     */
    private val app = AppRule(loggedIn = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The outer rule is set up before the activity launches and torn down after it closes, so
     * account state exists before the first screen renders.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun loginIdentifiesAndQueuedEventsArriveOnlyWhileMonitoring() {
        compose.waitForText("Sign in")
        // Logged before sign-in, and the final assertion requires that no sent event ever contains
        // this text.
        TSSLogMonitor.log("logged while monitoring is off")
        compose.signIn(EMAIL, PASSWORD)
        compose.waitForText("Dashboard")
        TSSLogMonitor.log("logged while monitoring is on")

        // flushed every 5 s on the monitor's own thread, behind its 5 s watchdog check
        poll { SetonexStub.logMonitorEvents.any { "logged while monitoring is on" in it } }
        // identify is posted fire-and-forget on threads of its own, so it may land after the flush
        poll {
            // Each event is parsed as a JSON object and compared by primitive content, so a
            // boolean true and the string "true" both match the monitoring flag.
            SetonexStub.logMonitorEvents.map { Json.parseToJsonElement(it).jsonObject }.any {
                it["label"]?.jsonPrimitive?.content == EMAIL && it["is_monitoring_enabled"]?.jsonPrimitive?.content == "true"
            }
        }
        // Checked last, after later events have been seen to arrive, so an earlier line queued
        // with them would already be present.
        assertTrue(SetonexStub.logMonitorEvents.none { "monitoring is off" in it })
    }

    @Test
    fun crashIsReportedOnceAndHandedOnAlsoAfterASecondInit() {
        val handedOn = mutableListOf<String?>()
        // The default handler is JVM-wide, so it is saved here and restored in finally for the
        // other tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Installed before init, so the monitor's handler forwards to this recorder, which keeps
        // each message in arrival order.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e.message }
        // Throws on a fresh thread and joins it, so the uncaught-exception handlers have finished
        // before the next assertion runs.
        val crash = { message: String -> Thread { throw IllegalStateException(message) }.apply { start(); join() } }
        val init = {
            with(app.app) {
                TSSLogMonitor.init(this, getString(R.string.log_monitor_site_key), getString(R.string.log_monitor_base_url), getString(R.string.app_name))
            }
        }
        try {
            compose.waitForText("Sign in")
            init()
            crash("first crash")
            // Exactly one sent event may mention the first crash, so reporting must not be
            // duplicated.
            assertEquals(1, SetonexStub.logMonitorEvents.count { "first crash" in it })
            // A repeated init must not chain the monitor's handler onto itself, or the second
            // crash would show up twice in handedOn.
            init()
            crash("second crash")
            assertEquals(listOf("first crash", "second crash"), handedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
