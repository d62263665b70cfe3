package com.velterio.setonex.calldetection

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.melmetec.logmonitor.TSSLogMonitor
import com.velterio.setonex.AppRule
import com.velterio.setonex.EMAIL
import com.velterio.setonex.MainActivity
import com.velterio.setonex.PASSWORD
import com.velterio.setonex.auth.signIn
import com.velterio.setonex.waitForText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
    private val app = AppRule(loggedIn = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun loginIdentifiesAndQueuedEventsArriveOnlyWhileMonitoring() {
        compose.waitForText("Sign in")
        TSSLogMonitor.log("logged while monitoring is off")
        compose.signIn(EMAIL, PASSWORD)
        compose.waitForText("Dashboard")
        TSSLogMonitor.log("logged while monitoring is on")

        // flushed every 5 s on the monitor's own thread, behind its 5 s watchdog check
        poll { SetonexStub.logMonitorEvents.any { "logged while monitoring is on" in it } }
        // identify is posted fire-and-forget on threads of its own, so it may land after the flush
        poll {
            SetonexStub.logMonitorEvents.map { Json.parseToJsonElement(it).jsonObject }.any {
                it["label"]?.jsonPrimitive?.content == EMAIL && it["is_monitoring_enabled"]?.jsonPrimitive?.content == "true"
            }
        }
        assertTrue(SetonexStub.logMonitorEvents.none { "monitoring is off" in it })
    }
}
