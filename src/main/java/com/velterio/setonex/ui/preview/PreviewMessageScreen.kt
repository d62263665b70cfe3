/*
 * Shows a message template as a mock WhatsApp chat bubble, with actions to send a test copy to a
 * phone number or to save and activate the template. All data comes from PreviewMessageViewModel's
 * uiState flow, which is read as Compose state, so every new state redraws the screen. The only
 * local state is the flag that opens the phone-number dialog. The dialog calls
 * viewModel.sendTestMessage, and an effect closes it once the state reports the test as sent.
 * Private helpers draw the media inside the bubble, the test-send button and the dialog, and
 * choose an icon per media type.
 */
package com.velterio.setonex.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.velterio.setonex.data.remote.dto.TemplateMediaItem
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexIndigo
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexSurfaceVariant
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import com.velterio.setonex.ui.theme.SetonexWhatsappGreen
import com.velterio.setonex.ui.theme.SetonexWhatsappGreenBackground

/** Chat canvas and outgoing message bubble colors. */
private val ChatBackground = Color(0xFFEDE8DF)
private val BubbleGreen = Color(0xFFDCF8C6)

/**
 * Both the header arrow and the outlined "Back to Edit" button call onBackToEdit. onActivated is
 * not called here but handed to viewModel.saveAndActivate, so the view model decides whether and
 * when it runs. The default viewModel comes from hiltViewModel, so it is tied to the current
 * navigation entry rather than created on each call.
 */
@Composable
fun PreviewMessageScreen(
    onBackToEdit: () -> Unit,
    onActivated: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PreviewMessageViewModel = hiltViewModel()
) {
    // Each new uiState emission recomposes the whole screen, so every value below reflects the
    // latest state.
    val uiState by viewModel.uiState.collectAsState()
    // Plain remember keeps the flag across recompositions but not across configuration changes, so
    // rotating the screen closes an open dialog.
    var showSendTestDialog by remember { mutableStateOf(false) }

    // The dialog exists only while the flag is true. Its typed phone number lives inside it, so
    // closing and reopening starts with an empty field.
    if (showSendTestDialog) {
        SendTestMessageDialog(
            isSending = uiState.isSendingTest,
            onDismiss = { showSendTestDialog = false },
            onSend = { phone -> viewModel.sendTestMessage(phone) }
        )
    }

    // Close dialog only after message is actually sent
    LaunchedEffect(uiState.testMessageSent) {
        // The effect is keyed on testMessageSent, so it reruns only when that value changes. If
        // the flag is already true from an earlier send, reopening the dialog does not trigger
        // another automatic close.
        if (uiState.testMessageSent) showSendTestDialog = false
    }

    // Insets padding is applied before verticalScroll, so system bars and cutouts stay outside the
    // scrolling area. The whole screen, buttons included, scrolls as one column.
    Column(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
    ) {
        Spacer(Modifier.height(16.dp))

        // ── Header ──────────────────────────────────────────────────────────────
        Row(
            modifier          = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackToEdit) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            // weight(1f) gives the title all width left between the back button and the info icon,
            // and TextAlign.Center centres it within that space.
            Text(
                text       = "WhatsApp Message Preview",
                style      = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color      = SetonexNavy,
                modifier   = Modifier.weight(1f),
                textAlign  = TextAlign.Center
            )
            // Decorative only, with no click action; the null contentDescription hides it from
            // accessibility services.
            Icon(Icons.Filled.Info, contentDescription = null, tint = SetonexNavy)
        }

        Spacer(Modifier.height(16.dp))

        // ── Info banner ──────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SetonexWhatsappGreenBackground, RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Filled.Info,
                contentDescription = null,
                modifier           = Modifier.size(20.dp),
                tint               = SetonexWhatsappGreen
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text  = "This is exactly how your customer will receive the message on WhatsApp.",
                style = MaterialTheme.typography.bodySmall,
                color = SetonexNavy
            )
        }

        Spacer(Modifier.height(16.dp))

        // ── WhatsApp chat simulation ─────────────────────────────────────────────
        when {
            uiState.isLoading -> {
                Box(
                    modifier         = Modifier.fillMaxWidth().height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            uiState.errorMessage != null && uiState.preview == null -> {
                // The branch condition already requires a non-null message. The elvis fallback
                // only satisfies the compiler, because the value is read again through the
                // delegated uiState and cannot be smart-cast.
                SetonexErrorText(uiState.errorMessage ?: "")
            }
            uiState.preview != null -> {
                // Safe by the branch condition above; !! is needed for the same reason, since no
                // smart cast works through the delegated state.
                val preview = uiState.preview!!

                // Chat canvas (WhatsApp chat background)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ChatBackground, RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Date separator chip
                    Box(
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(50))
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text  = "Today",
                            style = MaterialTheme.typography.labelSmall,
                            color = SetonexTextSecondary
                        )
                    }

                    Spacer(Modifier.height(12.dp))

                    // Message bubble
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(BubbleGreen, RoundedCornerShape(12.dp))
                            .padding(if (preview.media.isNotEmpty()) 6.dp else 12.dp)
                    ) {
                        // Media preview (first media only)
                        preview.media.firstOrNull()?.let { media ->
                            MediaPreviewContent(media)
                            Spacer(Modifier.height(8.dp))
                        }

                        // Text
                        Column(modifier = Modifier.padding(horizontal = if (preview.media.isNotEmpty()) 6.dp else 0.dp)) {
                            // A blank body drops the text, but the spacer and timestamp row still
                            // render, so a media-only bubble keeps its footer.
                            if (preview.bodyText.isNotBlank()) {
                                Text(
                                    text     = preview.bodyText,
                                    style    = MaterialTheme.typography.bodyMedium,
                                    color    = Color(0xFF111B21)
                                )
                            }
                            Spacer(Modifier.height(6.dp))

                            // Timestamp row
                            Row(
                                modifier              = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment     = Alignment.CenterVertically
                            ) {
                                // The time is a fixed label, not taken from the preview or the
                                // clock.
                                Text(
                                    text  = "10:30 AM",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = SetonexTextSecondary
                                )
                                Spacer(Modifier.width(4.dp))
                                Icon(
                                    Icons.Filled.CheckCircle,
                                    contentDescription = null,
                                    modifier           = Modifier.size(12.dp),
                                    tint               = SetonexPrimary
                                )
                            }
                        }
                    }
                }
            }
        }

        // ── Error / success feedback ─────────────────────────────────────────────
        uiState.errorMessage?.let { msg ->
            if (uiState.preview != null) {
                Spacer(Modifier.height(12.dp))
                SetonexErrorText(msg)
            }
        }
        // The confirmation stays visible for as long as the view model keeps testMessageSent true.
        if (uiState.testMessageSent) {
            Spacer(Modifier.height(12.dp))
            Text(
                "Test message sent!",
                color      = SetonexWhatsappGreen,
                fontWeight = FontWeight.SemiBold,
                style      = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(Modifier.height(16.dp))

        // ── Preview Only notice ──────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SetonexSurfaceVariant, RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Filled.Shield,
                contentDescription = null,
                modifier           = Modifier.size(18.dp),
                tint               = SetonexPrimary
            )
            Spacer(Modifier.width(10.dp))
            Column {
                Text(
                    "Preview Only",
                    style      = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color      = SetonexNavy
                )
                Text(
                    "Your customer will receive this exact message after an eligible call.",
                    style = MaterialTheme.typography.bodySmall,
                    color = SetonexTextSecondary
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── Send Test Message button ─────────────────────────────────────────────
        SendTestButton(
            loading = uiState.isSendingTest,
            onClick = { showSendTestDialog = true }
        )

        Spacer(Modifier.height(12.dp))

        // ── Back to Edit + Save & Activate ───────────────────────────────────────
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment     = Alignment.Top
        ) {
            SetonexOutlinedButton(
                text     = "Back to Edit",
                onClick  = onBackToEdit,
                modifier = Modifier.weight(1f)
            )
            // The loading state follows isActivating; what happens on success or failure is
            // decided inside saveAndActivate.
            SetonexPrimaryButton(
                text     = "Save & Activate",
                onClick  = { viewModel.saveAndActivate(onActivated) },
                loading  = uiState.isActivating,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(32.dp))
    }
}

// ── Media preview content ────────────────────────────────────────────────────

@Composable
private fun MediaPreviewContent(media: TemplateMediaItem) {
    // mediaType is matched as an exact string. Only "image" gets an inline picture; every other
    // value, known or not, falls to a file row whose icon comes from mediaTypeIcon.
    when (media.mediaType) {
        "image" -> {
            // Coil loads storagePath as the image model. aspectRatio fixes the height from the
            // width, for example 300dp wide gives 187.5dp tall, so the bubble does not change size
            // when the image arrives. The background fills that box until the image loads and
            // stays visible if loading fails.
            AsyncImage(
                model              = media.storagePath,
                contentDescription = media.originalName,
                modifier           = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.6f)
                    .background(SetonexSurfaceVariant, RoundedCornerShape(8.dp))
            )
        }
        else -> {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(mediaTypeIcon(media.mediaType), contentDescription = null, tint = SetonexPrimary)
                Spacer(Modifier.width(8.dp))
                Text(
                    media.originalName,
                    style = MaterialTheme.typography.bodySmall,
                    color = SetonexNavy
                )
            }
        }
    }
}

// ── Send Test Message button ─────────────────────────────────────────────────

@Composable
private fun SendTestButton(loading: Boolean, onClick: () -> Unit) {
    // This is a custom clickable Row rather than a Material button. While loading, clickable is
    // disabled and the colour drops to 70% alpha, so repeated taps do nothing during a send.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(
                color  = if (loading) SetonexIndigo.copy(alpha = 0.7f) else SetonexIndigo,
                shape  = RoundedCornerShape(14.dp)
            )
            .clickable(enabled = !loading, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // The spinner replaces both the icon and the label, so the row keeps its 52dp height but
        // shows no text while sending.
        if (loading) {
            CircularProgressIndicator(
                modifier    = Modifier.size(18.dp),
                color       = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                Icons.AutoMirrored.Filled.Send,
                contentDescription = null,
                modifier           = Modifier.size(18.dp),
                tint               = Color.White
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "Send Test Message",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

// ── Send Test Message dialog (phone number input) ───────────────────────────

@Composable
private fun SendTestMessageDialog(
    isSending: Boolean,
    onDismiss: () -> Unit,
    onSend: (String) -> Unit
) {
    // The number is kept only while the dialog is on screen and resets to empty on each new
    // opening.
    var phoneNumber by remember { mutableStateOf("") }

    // Outside taps and back presses are ignored while isSending is true, so the dialog cannot be
    // dismissed mid-request. The confirm button sends the trimmed number, so surrounding spaces
    // are dropped. It is enabled only for non-blank input when no send is running, so input made
    // only of spaces can never be sent.
    AlertDialog(
        onDismissRequest = { if (!isSending) onDismiss() },
        title = { Text("Send Test Message") },
        text = {
            Column {
                Text(
                    text  = "Enter a WhatsApp number to receive this test message.",
                    style = MaterialTheme.typography.bodySmall,
                    color = SetonexTextSecondary
                )
                Spacer(Modifier.height(12.dp))
                // The filter rejects any edit longer than 15 characters as a whole rather than
                // cutting it, so pasting 20 characters leaves the field unchanged. Characters are
                // not checked; the phone keyboard type only suggests a keypad.
                OutlinedTextField(
                    value         = phoneNumber,
                    onValueChange = { if (it.length <= 15) phoneNumber = it },
                    placeholder   = { Text("+91XXXXXXXXXX") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine    = true,
                    modifier      = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick  = { onSend(phoneNumber.trim()) },
                enabled  = phoneNumber.isNotBlank() && !isSending
            ) {
                // The spinner is added beside the label only while sending, inside the same
                // disabled button.
                if (isSending) {
                    CircularProgressIndicator(
                        modifier    = Modifier.size(14.dp),
                        strokeWidth = 2.dp,
                        color       = SetonexIndigo
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(if (isSending) "Sending…" else "Send")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSending) {
                // Cancel is disabled during a send, for the same reason that outside dismissal is
                // ignored.
                Text("Cancel")
            }
        }
    )
}

/**
 * Matching is exact and case-sensitive, so values such as "Video" fall back to the generic file
 * icon. "image" never reaches here from MediaPreviewContent, which handles it first.
 */
private fun mediaTypeIcon(type: String): ImageVector = when (type) {
    "video" -> Icons.Filled.VideoFile
    "audio" -> Icons.Filled.AudioFile
    else    -> Icons.Filled.InsertDriveFile
}
