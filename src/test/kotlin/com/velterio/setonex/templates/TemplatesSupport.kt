/*
 * Shared Compose test helpers, plus a content provider that plays a document source for the system
 * file picker. inCard narrows a match to one card by requiring a sibling that shows the card's
 * title. waitFor and waitGone poll the semantics tree until WAIT runs out, and openCard combines
 * them to open a dashboard card. pickFile registers TestFiles under the t3.files authority, gives
 * Robolectric the bytes for the chosen content URI and answers the GET_CONTENT request the screen
 * started. The app then reads the file's name, type and bytes from that URI.
 */
package com.velterio.setonex.templates

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velterio.setonex.WAIT
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A node with [text] inside the card (or row) that also shows [title]. */
fun inCard(title: String, text: String): SemanticsMatcher = hasText(text) and hasParent(hasAnyChild(hasText(title)))

/**
 * Polls with onAllNodes, which returns an empty list when nothing matches, unlike a single-node
 * lookup, which fails.
 */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) =
    waitUntil(WAIT) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

/**
 * Ends once no node has exactly this text; a longer text that merely contains it does not keep the
 * wait going.
 */
fun ComposeTestRule.waitGone(text: String) =
    waitUntil(WAIT) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** Taps "View" on the dashboard card titled [title]. */
fun ComposeTestRule.openCard(title: String) {
    // Waiting first lets the dashboard finish loading; the click then needs exactly one View
    // inside that card.
    waitFor(inCard(title, "View"))
    onNode(inCard(title, "View")).performScrollTo().performClick()
}

private const val FILES = "t3.files"

/** What a document provider tells of content://t3.files/<name>: its display name and a type from the extension. */
class TestFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * The MIME type comes only from the text after the last dot: "pdf" and "png" are known, and
     * any other extension gives null. A URI without a path segment throws.
     */
    override fun getType(uri: Uri) = mapOf("pdf" to "application/pdf", "png" to "image/png")[uri.lastPathSegment!!.substringAfterLast('.')]
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * The picker flow never writes; insert, update and delete do nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/** Answers the system file picker the screen has just opened: the user picks [name] holding [bytes]. */
fun AndroidComposeTestRule<*, out ComponentActivity>.pickFile(name: String, bytes: ByteArray) {
    val uri = Uri.parse("content://$FILES/$name")
    // Registered before the result is delivered, since the app asks this provider for the returned
    // URI's name and type.
    Robolectric.setupContentProvider(TestFiles::class.java, FILES)
    shadowOf(activity.contentResolver).registerInputStream(uri, bytes.inputStream())
    val shadow = shadowOf(activity)
    // Consumes the next activity started for a result, so pickFile must follow the tap that opened
    // the picker. The assert fails if that request was anything other than GET_CONTENT.
    val request = shadow.nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT, request.action)
    shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
}
