/*
 * Shared setup and helpers for the app's Robolectric tests. AppRule prepares SetonexStub,
 * DataStore, WorkManager and, optionally, a stored session before the wrapped test runs. It also
 * exposes post and token for calling the backend outside the UI. The remaining functions wait for
 * text, collect semantic texts in tree order, and write PNG screenshots under target/screenshots.
 */
package com.velterio.setonex

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.velterio.setonex.data.local.TokenStore
import com.velterio.setonex.data.local.dataStore
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubs.SetonexStub

const val EMAIL = "rep@example.com"
const val PASSWORD = "secret123"

/** How long a test waits for the app to show something, with room for a loaded machine. */
const val WAIT = 30_000L

/**
 * Runs before the activity starts: the stand-in backend on loopback with a fresh state and one account,
 * an empty DataStore, WorkManager built with the app's Hilt worker factory, and, when [loggedIn], a stored
 * session of that account (as a login through the app leaves it).
 */
class AppRule(private val loggedIn: Boolean = true) : TestRule {
    /**
     * Read on each access, and under Robolectric this is the test's application instance.
     */
    val app: SetonexApp get() = ApplicationProvider.getApplicationContext()

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            SetonexStub.start(stubPort())
            // The reset runs after start, so every test begins with only the single account added
            // next, whatever earlier tests left.
            SetonexStub.reset()
            SetonexStub.addAccount("Riya Sharma", "riya", EMAIL, "+919876543210", PASSWORD)
            // Clearing preferences removes any session a previous test saved, so loggedIn = false
            // really starts signed out.
            runBlocking { app.dataStore.edit { it.clear() } }
            // SynchronousExecutor runs work on the calling thread, and the app's workerFactory
            // lets its Hilt-built workers be created. This must happen before the activity starts
            // and first uses WorkManager.
            WorkManagerTestInitHelper.initializeTestWorkManager(
                app,
                Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
            )
            if (loggedIn) {
                // Logs in over HTTP and stores the returned fields through TokenStore, so the app
                // starts with a session. A missing field in the response fails with a
                // NullPointerException.
                val login = post("setonex/auth/login", """{"email":"$EMAIL","password":"$PASSWORD"}""")
                runBlocking {
                    TokenStore(app).saveSession(
                        accessToken = login["access_token"]!!.jsonPrimitive.content,
                        userId = login["user_id"]!!.jsonPrimitive.long,
                        clientId = null,
                        fullName = login["full_name"]!!.jsonPrimitive.content,
                        email = EMAIL,
                        crmConnected = false,
                    )
                }
            }
            // The wrapped statement runs only after all setup, and that includes the compose rule
            // when it is chained inside.
            base.evaluate()
        }
    }

    /** Calls the stand-in directly, as another device of the user would. */
    fun post(path: String, json: String, token: String? = null) = Json.parseToJsonElement(
        OkHttpClient().newCall(
            Request.Builder().url(app.getString(R.string.api_base_url) + path)
                .post(json.toRequestBody("application/json".toMediaType()))
                .apply { token?.let { header("Authorization", "Bearer $it") } }
                .build()
        ).execute().use { it.body!!.string() }
    ).jsonObject

    /**
     * Blocks on TokenStore and throws when no token is stored, so it only works with a session
     * saved.
     */
    fun token(): String = runBlocking { TokenStore(app).getAccessToken()!! }
}

/** The stand-in listens where the app's settings point. */
fun stubPort(): Int = Uri.parse(ApplicationProvider.getApplicationContext<SetonexApp>().getString(R.string.api_base_url)).port

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = WAIT) {
    // Polls the merged semantics tree until at least one node matches. waitUntil throws if
    // timeoutMillis passes first.
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Every text on screen, top to bottom, as a user reads it. */
fun ComposeTestRule.screenTexts(): List<String> = texts(onRoot(useUnmergedTree = true).fetchSemanticsNode())

/**
 * Depth-first and pre-order: a node's own Text values come first, then its EditableText unless it
 * is empty, then its children's texts in order. Example: a node with Text A and children B and C
 * yields A, then B's texts, then C's texts.
 */
fun texts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null }) +
        node.children.flatMap(::texts)

/**
 * Captures the merged root as an image and writes it through save.
 */
fun ComposeTestRule.screenshot(name: String) = save(onRoot().captureToImage().asAndroidBitmap(), name)

fun save(bitmap: Bitmap, name: String) {
    // The path is relative, so files land under the working directory, and mkdirs tolerates an
    // existing directory. PNG is lossless, so the quality value has no effect on the output.
    val dir = File("target/screenshots").apply { mkdirs() }
    File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
