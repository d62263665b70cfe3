/*
 * Draws one media file as a card row: a type icon, the file's original name and formatted size,
 * and a delete button. The name column has weight 1f, so it takes only the width left between the
 * icon and the delete button. The delete click handler is built from the view model and this item,
 * which ties each row's button to its own file.
 */
package com.velterio.setonex.ui.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velterio.setonex.data.remote.dto.MediaResponse
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.theme.SetonexError
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun MediaLibraryItem(item: MediaResponse, viewModel: MediaViewModel) {
    SetonexCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative and has no description; the name beside it identifies the
            // file.
            Icon(mediaTypeIcon(item.mediaType), contentDescription = null, tint = SetonexPrimary)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.originalName, style = MaterialTheme.typography.bodyMedium, color = SetonexNavy)
                Text(formatSize(item.sizeBytes), style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            }
            IconButton(onClick = DeleteMediaAction(viewModel, item)) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = SetonexError)
            }
        }
    }
}
