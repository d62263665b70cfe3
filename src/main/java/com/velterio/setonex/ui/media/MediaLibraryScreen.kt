/*
 * Shows a media list that can be filtered by type and adds new media through the system file
 * picker. The screen reads all its display state from MediaViewModel.uiState and sends user
 * actions back to the view model: chip taps go to setFilter, and a picked file's Uri goes to
 * uploadFromUri. The view model's loading, error, upload and item fields decide what appears
 * between the filter row and the button. Two helpers at the end map a media type to an icon and
 * turn a byte count into a short size label.
 */
package com.velterio.setonex.ui.media

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

/**
 * Pairs each chip label with the filter value sent to the view model, where null means no type
 * filter; "pdf" has no case of its own in mediaTypeIcon and falls to its else branch.
 */
private val FILTERS = listOf("All" to null, "Images" to "image", "Videos" to "video", "Audio" to "audio", "PDF" to "pdf")

@Composable
fun MediaLibraryScreen(
    modifier: Modifier = Modifier,
    viewModel: MediaViewModel = hiltViewModel(),
) {
    // The delegate recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Read during composition so the picker callback, which runs outside it, can still reach the
    // ContentResolver.
    val context = LocalContext.current

    // ── File picker launcher ──────────────────────────────────────────────────
    val pickFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Pass the ContentResolver (a plain Android API object, not a Compose one)
            // to the ViewModel so it can read the picked file.
            viewModel.uploadFromUri(context.contentResolver, uri)
        }
    }

    Column(
        modifier            = modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Media Library", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Manage your media files",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip shows as selected when its value equals the current filter, so with a null
            // filter only "All" is selected.
            FILTERS.forEach { (label, type) ->
                FilterChip(selected = uiState.filter == type, onClick = { viewModel.setFilter(type) }, label = { Text(label) })
            }
        }

        Spacer(Modifier.height(16.dp))

        // The error shows independently of the branches below, so it can sit above a spinner, the
        // empty message or the list.
        uiState.errorMessage?.let { SetonexErrorText(it); Spacer(Modifier.height(8.dp)) }

        when {
            // Loading is checked first, so any existing items are hidden while a load runs;
            // weight(1f) fills the leftover height and keeps the button at the bottom.
            uiState.isLoading -> Column(Modifier.weight(1f).fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
            }
            // Reached only when not loading, so an empty list during a load still shows the
            // spinner.
            uiState.items.isEmpty() -> Column(Modifier.weight(1f).fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No media yet", color = SetonexTextSecondary)
            }
            else -> LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // LazyColumn needs unique keys; mediaId keeps each row's identity when the list
                // changes.
                items(uiState.items, key = { it.mediaId }) { item ->
                    MediaLibraryItem(item = item, viewModel = viewModel)
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // ── Add New Media button launches the file picker ─────────────────────
        SetonexPrimaryButton(
            text     = if (uiState.isUploading) "Uploading..." else "+ Add New Media",
            onClick  = { pickFileLauncher.launch("*/*") },   // "*/*" = pick any file type
            loading  = uiState.isUploading,
        )
    }
}

/** Icon for a media type; anything other than image, video or audio gets the PDF icon. */
internal fun mediaTypeIcon(type: String): ImageVector = when (type) {
    "image" -> Icons.Filled.Image
    "video" -> Icons.Filled.VideoFile
    "audio" -> Icons.Filled.AudioFile
    else    -> Icons.Filled.PictureAsPdf
}

// ── File size formatter ───────────────────────────────────────────────────────
internal fun formatSize(bytes: Long): String {
    // For example, 512000 bytes gives 500.0 KB and "500KB", while 1048576 bytes gives 1024 KB,
    // which fails the test and becomes "1.0MB".
    val kb = bytes / 1024.0
    // String.format uses the default locale, so the MB decimal separator can be a comma, and sizes
    // above 1024 MB still print in MB.
    return if (kb < 1024) "%.0fKB".format(kb) else "%.1fMB".format(kb / 1024.0)
}
