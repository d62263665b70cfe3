/*
 * Launches the app through its launcher intent under Robolectric with native graphics, against
 * SetonexStub on the configured port. It prints every on-screen text and saves screenshots of the
 * splash and login screens. The splash frame is drawn straight from the window inside onActivity,
 * before the splash's effect hands over. The login frame is taken through the compose rule once
 * Sign in appears.
 */
package com.velterio.setonex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.core.view.children
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velterio.setonex.data.local.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.SetonexStub

/**
 * The README's start command (`mvn -q test -Dtest=AppStart`): starts the stand-in backend, launches the app
 * from its manifest's launcher entry under Robolectric, prints the texts on screen and saves screenshots
 * (target/screenshots/start-splash.png, start-login.png), then stops.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * An empty compose rule launches no activity itself. The test can therefore start one from the
     * launcher intent and still use waitForText and screenshots.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        SetonexStub.start(stubPort())
        val context = ApplicationProvider.getApplicationContext<SetonexApp>()
        // The compose test clock resumes effects on the thread that completes them: have the store's first
        // read done, so the splash's check resumes on the main thread as it does on a device.
        runBlocking { context.dataStore.data.first() }
        // Non-null only when the manifest declares a launcher activity, and the !! fails the run
        // otherwise.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            // the first frame, read straight from the window before the splash hands over
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Walks the view tree breadth-first, one level at a time, stopping at the first
                // empty level. It takes the first view that exposes the Compose semantics tree.
                val root = generateSequence(listOf(view)) { level ->
                    level.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null }
                }.flatten().filterIsInstance<ViewRootForTest>().first()
                println("== splash ==")
                texts(root.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") }
                // The bitmap matches the decor view's current size and is drawn with the view's
                // own draw pass.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                save(bitmap, "start-splash.png")
            }
            compose.waitForText("Sign in")
            show("login")
        }
        // The stub is stopped only after the scenario has closed the activity.
        SetonexStub.stop()
    }

    private fun show(name: String) {
        println("== $name ==")
        compose.screenTexts().forEach { println("  $it") }
        compose.screenshot("start-$name.png")
    }
}
