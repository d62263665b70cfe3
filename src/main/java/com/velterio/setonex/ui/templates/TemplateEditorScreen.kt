/*
 * Renders the message template editor from TemplateViewModel's uiState and routes every edit,
 * attachment and save back to that view model. A system content picker passes the chosen file's
 * Uri and the context's content resolver to attachFromUri. The view model then reports progress
 * through isUploading and the result through attachedMedia. The body field has a live counter
 * against TEMPLATE_BODY_MAX_LENGTH, but this screen only displays the count and never cuts the
 * text. Preview stays disabled until uiState carries a templateCode and no save is running, and
 * then it hands that code to the caller.
 */
package com.velterio.setonex.ui.templates

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexIndigo
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexTextSecondary

/**
 * Edits the single template TemplateViewModel loads; onOpenPreview gets the template code to preview.
 */
@Composable
fun TemplateEditorScreen(
    onOpenPreview: (String) -> Unit,
    padding: Modifier,
    viewModel: TemplateViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the editor whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Read during composition because the picker's result callback runs outside composition and
    // cannot read LocalContext.
    val context = LocalContext.current

    // rememberLauncherForActivityResult keeps one registration across recompositions. A cancelled
    // pick delivers a null Uri, which is ignored, so nothing reaches the view model.
    val pickFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) viewModel.attachFromUri(context.contentResolver, uri)
    }

    Column(
        modifier = padding
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text("Message Template", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "The WhatsApp message your customers receive after a call.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            SetonexCard {
                // Text flows one way: the field displays uiState.bodyText and sends every
                // keystroke to onBodyTextChange. The visible text therefore changes only when the
                // view model emits.
                OutlinedTextField(
                    value = uiState.bodyText,
                    onValueChange = viewModel::onBodyTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Message") },
                    minLines = 5,
                )
                Spacer(Modifier.height(4.dp))
                // Example: a 120-character body reads 120/ followed by the limit. String.length
                // counts UTF-16 units, so some emoji count as two.
                Text(
                    "${uiState.bodyText.length}/$TEMPLATE_BODY_MAX_LENGTH",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    color = SetonexTextSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // Present only while the view model holds an attachment. The close button clears it
            // through removeAttachment.
            uiState.attachedMedia?.let { media ->
                Spacer(Modifier.height(12.dp))
                SetonexCard {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.InsertDriveFile, contentDescription = null, tint = SetonexPrimary)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            media.originalName,
                            modifier = Modifier.weight(1f),
                            color = SetonexNavy,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        IconButton(onClick = viewModel::removeAttachment) {
                            Icon(Icons.Filled.Close, contentDescription = "Remove attachment")
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // Both action buttons take weight 1f, so they split the row's width evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TemplateActionButton(
                    icon = Icons.Filled.AttachFile,
                    label = if (uiState.isUploading) "Uploading..." else "Attach file",
                    color = SetonexPrimary,
                    enabled = !uiState.isUploading,
                    modifier = Modifier.weight(1f),
                    onClick = { pickFileLauncher.launch("*/*") },
                )
                // Preview needs a template on the server, so it waits for the first save.
                TemplateActionButton(
                    icon = Icons.Filled.Visibility,
                    label = "Preview",
                    color = SetonexIndigo,
                    enabled = uiState.templateCode != null && !uiState.isSaving,
                    modifier = Modifier.weight(1f),
                    onClick = { uiState.templateCode?.let(onOpenPreview) },
                )
            }

            // Shown only while uiState carries an error message.
            uiState.errorMessage?.let { message ->
                Spacer(Modifier.height(12.dp))
                SetonexErrorText(message)
            }
            // Stays visible for as long as savedSuccessfully is true.
            if (uiState.savedSuccessfully) {
                Spacer(Modifier.height(12.dp))
                Text("Template saved", color = SetonexSuccess, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(20.dp))

            // isSaving drives the loading state here, and the same flag keeps Preview disabled
            // during a save.
            SetonexPrimaryButton(
                text = "Save",
                onClick = viewModel::save,
                loading = uiState.isSaving,
            )
        }
    }
}

/**
 * A tinted action button: a 44dp Row with a rounded translucent background of the given color,
 * 0.12 alpha when enabled and 0.05 when disabled, and the icon and label in full color. The
 * background comes before clickable, and padding comes after, so the touch area covers the whole
 * row. When enabled is false, clickable ignores taps.
 */
@Composable
private fun TemplateActionButton(
    icon: ImageVector,
    label: String,
    color: Color,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .height(44.dp)
            .background(color.copy(alpha = if (enabled) 0.12f else 0.05f), RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative and has no content description, so the label text alone names the
        // action for accessibility.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = color)
        Spacer(Modifier.width(8.dp))
        Text(label, color = color, style = MaterialTheme.typography.labelLarge)
    }
}
