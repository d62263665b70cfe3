/*
 * Checks the media library screen end to end. A file uploaded straight to the server with the
 * user's token appears in the list, and the Images filter hides it. A picked PNG is uploaded and
 * listed, and deleting it leaves only the PDF. Card sizes count 1024 bytes per KB, so 3072 bytes
 * shows as 3KB and 2048 bytes as 2KB.
 */
package com.velterio.setonex.templates

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.velterio.setonex.AppRule
import com.velterio.setonex.MainActivity
import com.velterio.setonex.R
import com.velterio.setonex.waitForText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaLibraryTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun libraryListsFiltersUploadsAndDeletes() {
        // a file uploaded earlier from another device
        val file = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "menu.pdf", ByteArray(3072).toRequestBody("application/pdf".toMediaType())).build()
        // The upload completes, and its response is closed, before the screen opens, so the first
        // listing already holds menu.pdf. The URL is built from the app's own api_base_url
        // resource.
        OkHttpClient().newCall(
            Request.Builder().url(app.app.getString(R.string.api_base_url) + "setonex/media")
                .header("Authorization", "Bearer ${app.token()}").post(file).build()
        ).execute().close()

        compose.openCard("Media")
        compose.waitFor(inCard("menu.pdf", "3KB"))
        // Only a PDF exists at this point, so the Images filter must show the empty state.
        compose.onNodeWithText("Images").performClick()
        compose.waitForText("No media yet")
        compose.onNodeWithText("+ Add New Media").performClick()
        compose.pickFile("photo.png", ByteArray(2048))
        compose.waitFor(inCard("photo.png", "2KB"))
        // The PNG is listed while the Images filter is still on, and the PDF stays hidden.
        compose.onNodeWithText("menu.pdf").assertDoesNotExist()

        // onNode needs exactly one match, so there must be a single Delete button, which belongs
        // to the PNG card.
        compose.onNode(hasContentDescription("Delete")).performClick()
        compose.waitForText("No media yet")
        compose.onNodeWithText("All").performClick()
        compose.waitForText("menu.pdf")
        compose.onNodeWithText("photo.png").assertDoesNotExist()
    }
}
