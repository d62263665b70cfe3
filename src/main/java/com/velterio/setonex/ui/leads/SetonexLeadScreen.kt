/*
 * Shows lead candidates from the view model's uiState as a scrolling list of cards, and asks the
 * view model to reload each time the screen resumes. The two dialogs, the loading spinner, the
 * error banners and the empty message all follow fields of that state; this screen keeps none of
 * its own beyond the dialog's comment text. Send, Convert and Exclude go to the view model.
 * Connect CRM and Enable only call the navigation lambdas passed in. Private helpers draw each
 * card, its buttons and the WhatsApp status chip, pick the call icon and format the call time.
 */
package com.velterio.setonex.ui.leads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallMissed
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.velterio.setonex.data.remote.dto.LeadCandidateItem
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.theme.SetonexError
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexSuccessBackground
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import com.velterio.setonex.ui.theme.SetonexWarning
import com.velterio.setonex.ui.theme.SetonexWhatsappGreen
import com.velterio.setonex.ui.theme.SetonexWhatsappGreenBackground
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Lists captured calls as lead candidates, each with actions to send the
 * WhatsApp follow-up, convert it to a CRM lead (or connect/enable the CRM
 * first), or exclude it.
 */
@Composable
fun SetonexLeadScreen(
    onOpenConnectCrm: () -> Unit,
    onOpenCrmLead: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SetonexLeadViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new uiState value, so the view model's state
    // is the single source for what is drawn below.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refresh whenever this screen resumes, including on return from other screens.
    val currentLoad by rememberUpdatedState(viewModel::load)
    // Keying on lifecycleOwner registers the observer again if the owner changes, and onDispose
    // removes it so a stale observer can't keep calling load. rememberUpdatedState lets the
    // observer always call the latest load reference without restarting the effect.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME is acted on. An observer added to a lifecycle that is already resumed is
        // brought up to the current state at once, so this also starts the first load.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) { currentLoad() }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The dialog shows while convertDialogCandidateId is non-null. Only the typed comment goes to
    // confirmConvert, so the candidate id is not passed from here.
    if (state.convertDialogCandidateId != null) {
        ConvertCommentDialog(
            onConfirm = { viewModel.confirmConvert(it) },
            onDismiss = { viewModel.cancelConvert() },
        )
    }
    // Shown while deleteDialogCandidateId is non-null; confirmDelete takes no arguments, so which
    // candidate is deleted is not passed from here.
    if (state.deleteDialogCandidateId != null) {
        DeleteConfirmDialog(
            onConfirm = { viewModel.confirmDelete() },
            onDismiss = { viewModel.cancelDelete() },
        )
    }

    // The dialogs are composed before this check, so they can still appear over the spinner. The
    // early return skips the header and list while loading.
    if (state.isLoading) {
        Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
        }
        return
    }

    Column(modifier.fillMaxSize().padding(20.dp)) {
        Text("Setonex Lead", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Every call captured in the last 7 days -- send the WhatsApp follow-up, convert it to a CRM lead, or exclude it.",
            style = MaterialTheme.typography.bodySmall,
            color = SetonexTextSecondary,
        )
        Spacer(Modifier.height(16.dp))

        // The error message and the missing-WhatsApp notice are separate flags, so both can show
        // at once, stacked above the list.
        state.errorMessage?.let {
            SetonexErrorText(it)
            Spacer(Modifier.height(8.dp))
        }
        if (state.noWhatsappInstalled) {
            SetonexErrorText("WhatsApp isn't installed on this device.")
            Spacer(Modifier.height(8.dp))
        }

        // The banners above are already drawn, so an error still shows together with the
        // empty-list message.
        if (state.items.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("No pending leads", color = SetonexTextSecondary)
            }
            return
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keying by leadCandidateId keeps each card's identity across reloads. A LazyColumn
            // throws if two items share a key, so ids must be unique in state.items. isBusy is
            // true for every row while any actioningId is set, so one action in flight disables
            // Send, Convert and Exclude on all cards. For Send, the view model gets a callback
            // that starts an activity with this screen's context.
            items(state.items, key = { it.leadCandidateId }) { candidate ->
                LeadCandidateRow(
                    candidate = candidate,
                    isBusy = state.actioningId != null,
                    crmConnected = state.crmConnected,
                    canConvert = state.canConvert,
                    onSend = { viewModel.send(candidate) { context.startActivity(it) } },
                    onConvert = { viewModel.startConvert(candidate.leadCandidateId) },
                    onExclude = { viewModel.startDelete(candidate.leadCandidateId) },
                    onOpenConnectCrm = onOpenConnectCrm,
                    onOpenCrmLead = onOpenCrmLead,
                )
            }
        }
    }
}

/**
 * Draws one candidate as a card with four parts: a header with name and call direction, a line
 * with phone number and call time, the WhatsApp status chip, and a row of three equal-width
 * buttons.
 */
@Composable
private fun LeadCandidateRow(
    candidate: LeadCandidateItem,
    isBusy: Boolean,
    crmConnected: Boolean,
    canConvert: Boolean,
    onSend: () -> Unit,
    onConvert: () -> Unit,
    onExclude: () -> Unit,
    onOpenConnectCrm: () -> Unit,
    onOpenCrmLead: () -> Unit,
) {
    // isNotBlank treats whitespace-only names as missing too. This one flag sets the label, the
    // italic style and the muted colour together.
    val hasContactName = candidate.contactName.isNotBlank()

    SetonexCard {
        // Top row: avatar + contact name (falling back to a deliberate
        // "Unknown Contact" label) + call-direction icon.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // weight(1f) gives the name all leftover width, which keeps the direction icon at the
            // right edge. Long names are cut to one line with an ellipsis.
            Text(
                text = if (hasContactName) candidate.contactName else "Unknown Contact",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                fontStyle = if (hasContactName) FontStyle.Normal else FontStyle.Italic,
                color = if (hasContactName) MaterialTheme.colorScheme.onSurface else SetonexTextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The raw direction string doubles as the accessibility description, so screen readers
            // read it exactly as it comes in the data.
            Icon(
                callDirectionIcon(candidate.callDirection),
                contentDescription = candidate.callDirection,
                modifier = Modifier.size(18.dp),
                tint = SetonexTextSecondary,
            )
        }

        Spacer(Modifier.height(10.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Phone, contentDescription = null, modifier = Modifier.size(14.dp), tint = SetonexTextSecondary)
            Text(candidate.phoneNumber, style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            Text("•", style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            Icon(Icons.Filled.AccessTime, contentDescription = null, modifier = Modifier.size(14.dp), tint = SetonexTextSecondary)
            Text(
                formatCallTime(candidate.calledAt),
                style = MaterialTheme.typography.bodySmall,
                color = SetonexTextSecondary,
            )
        }

        Spacer(Modifier.height(10.dp))
        WhatsAppStatusChip(candidate.whatsappSendStatus)
        Spacer(Modifier.height(14.dp))

        // Each of the three buttons has weight 1f, so they split the row into equal thirds
        // whichever middle button is shown.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            CompactActionButton(
                text = "Send",
                icon = Icons.AutoMirrored.Filled.Send,
                onClick = onSend,
                enabled = !isBusy,
                modifier = Modifier.weight(1f),
                outlined = false,
                containerColor = SetonexWhatsappGreen,
                contentColor = Color.White,
            )
            // canConvert is checked first, so Convert shows even when crmConnected is false.
            // Otherwise a disconnected CRM gives Connect CRM, and a connected one that can't
            // convert gives Enable. Both of those only navigate, so they stay enabled while isBusy
            // is true.
            when {
                canConvert -> CompactActionButton(
                    text = "Convert",
                    icon = Icons.Filled.PersonAddAlt,
                    onClick = onConvert,
                    enabled = !isBusy,
                    modifier = Modifier.weight(1f),
                    outlined = true,
                )
                !crmConnected -> CompactActionButton(
                    text = "Connect CRM",
                    icon = Icons.Filled.Link,
                    onClick = onOpenConnectCrm,
                    enabled = true,
                    modifier = Modifier.weight(1f),
                    outlined = true,
                )
                else -> CompactActionButton(
                    text = "Enable",
                    icon = Icons.Filled.Link,
                    onClick = onOpenCrmLead,
                    enabled = true,
                    modifier = Modifier.weight(1f),
                    outlined = true,
                )
            }
            // Exclude only calls startDelete; nothing is removed until the confirmation dialog is
            // accepted.
            CompactActionButton(
                text = "Exclude",
                icon = Icons.Filled.DeleteOutline,
                onClick = onExclude,
                enabled = !isBusy,
                modifier = Modifier.weight(1f),
                outlined = true,
                contentColor = SetonexError,
                borderColor = SetonexError,
            )
        }

    }
}

/**
 * Default values are worked out in parameter order. contentColor depends on outlined, and
 * borderColor copies contentColor. For example, outlined = true with no colours gives primary text
 * and a primary border. Exclude passes SetonexError for both. containerColor is only used by the
 * filled Button branch.
 */
@Composable
private fun CompactActionButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    outlined: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = if (outlined) MaterialTheme.colorScheme.primary else Color.White,
    borderColor: Color = contentColor,
) {
    // The same icon, gap and label lambda feeds both button kinds, so the filled and outlined
    // versions differ only in container and border.
    val content: @Composable () -> Unit = {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    val shape = RoundedCornerShape(10.dp)
    // The tight 6.dp padding and single-line ellipsized labels let three buttons fit side by side
    // on narrow screens.
    val contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp)

    if (outlined) {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier,
            contentPadding = contentPadding,
            shape = shape,
            border = BorderStroke(1.dp, borderColor),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = contentColor),
        ) { content() }
    } else {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier,
            contentPadding = contentPadding,
            shape = shape,
            colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
        ) { content() }
    }
}

@Composable
private fun WhatsAppStatusChip(status: String) {
    // Matching is exact and case-sensitive. Any other value, including an empty string or "Sent"
    // with a capital, falls to the grey "Not Sent" style.
    val (bgColor, dotColor, label) = when (status) {
        "queued" -> Triple(SetonexWarning.copy(alpha = 0.12f), SetonexWarning, "Queued")
        "sent" -> Triple(SetonexSuccessBackground, SetonexSuccess, "Sent")
        "delivered" -> Triple(SetonexWhatsappGreenBackground, SetonexWhatsappGreen, "Delivered")
        "failed" -> Triple(SetonexError.copy(alpha = 0.1f), SetonexError, "Failed")
        else -> Triple(Color(0xFFF3F4F6), SetonexTextSecondary, "Not Sent")
    }
    // RoundedCornerShape(50) means 50 percent corners, which rounds the ends of the row into a
    // pill.
    Row(
        modifier = Modifier
            .background(bgColor, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            Modifier
                .size(7.dp)
                .background(dotColor, CircleShape),
        )
        // The label uses the dot colour rather than the default text colour, so each status reads
        // in its own colour.
        Text("WhatsApp: $label", style = MaterialTheme.typography.labelMedium, color = dotColor)
    }
}

// Shows the ISO timestamp as a short, localized date-time; falls back to the
// raw string when it can't be parsed.
private fun formatCallTime(isoTimestamp: String): String = try {
    // OffsetDateTime.parse needs an offset in the string, so a timestamp without one goes to the
    // fallback. The time is formatted in its own offset, not moved to the device's zone, and the
    // format follows the default locale.
    OffsetDateTime.parse(isoTimestamp).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
} catch (_: Exception) {
    isoTimestamp
}

/**
 * Exact, case-sensitive match. Empty or unknown directions get the missed-call icon as well as
 * real missed calls.
 */
private fun callDirectionIcon(direction: String): ImageVector = when (direction) {
    "incoming" -> Icons.Filled.CallReceived
    "outgoing" -> Icons.Filled.CallMade
    else -> Icons.Filled.CallMissed
}

@Composable
private fun ConvertCommentDialog(onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // remember keeps the text only while the dialog is composed. Once convertDialogCandidateId
    // goes null the dialog leaves composition, so the next conversion starts with an empty
    // comment.
    var comment by remember { mutableStateOf("") }
    // Tapping outside or pressing back counts as Cancel. Confirm passes the comment as typed, even
    // if empty, and does not close the dialog itself. It closes only when the view model clears
    // the dialog id.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(comment) }) { Text("Convert") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Convert to CRM lead") },
        text = {
            Column {
                Text(
                    "Add a comment about this call before it's moved to your CRM leads.",
                    style = MaterialTheme.typography.bodySmall,
                    color = SetonexTextSecondary,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = comment, onValueChange = { comment = it },
                    label = { Text("Comment") }, modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
            }
        },
    )
}

@Composable
private fun DeleteConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Both buttons only delegate. The dialog stays open until the view model clears
    // deleteDialogCandidateId, and dismissing it from outside runs the same cancel path as the
    // Cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Move to Lost?") },
        text = { Text("This call won't be converted to a CRM lead or sent a WhatsApp message.") },
    )
}
