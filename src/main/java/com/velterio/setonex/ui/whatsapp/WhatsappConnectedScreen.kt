/*
 * Shows the screen after a WhatsApp account has been linked. On first composition it asks the view
 * model to load the current link status and the diagnostics log, then redraws from the collected
 * `uiState` as results arrive. It lays out a badge icon, a details card of `DetailRow`s, an info
 * banner and a diagnostics card that lists `DiagnosticLogEntry` items through
 * `DiagnosticEventRow`. Navigation and reconnection are not handled here; they go to the caller
 * through the two callbacks.
 */
package com.velterio.setonex.ui.whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.data.remote.dto.DiagnosticLogEntry
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexBorder
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexSurfaceVariant
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import com.velterio.setonex.ui.theme.SetonexWhatsappGreen
import com.velterio.setonex.ui.theme.SetonexWhatsappGreenBackground
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The view model comes from Hilt by default and can be passed in directly. `onGoToDashboard` and
 * `onReconnect` are passed unchanged to the two buttons at the bottom.
 */
@Composable
fun WhatsappConnectedScreen(
    onGoToDashboard: () -> Unit,
    onReconnect: () -> Unit,
    viewModel: WhatsappViewModel = hiltViewModel()
) {
    // Each new value from the view model's state flow triggers a recomposition, so every field
    // read below is kept current.
    val uiState by viewModel.uiState.collectAsState()
    // The `Unit` key means this runs when the screen enters composition and is not restarted by
    // later recompositions.
    LaunchedEffect(Unit) {
        viewModel.loadCurrentStatus()
        viewModel.loadDiagnostics()
    }

    // This Column scrolls, yet the diagnostics card inside holds a `LazyColumn`. That only works
    // because its parent Box limits the height to 260dp; without that bound, the nested list would
    // get unbounded height. Insets are applied before `verticalScroll`, so content scrolls inside
    // the safe area, while the horizontal padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(40.dp))

        // Success icon
        Box(
            modifier = Modifier
                .size(96.dp)
                .background(SetonexWhatsappGreenBackground, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A 64dp disc centred in the 96dp disc leaves a 16dp light-green ring around the call
            // icon.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(SetonexWhatsappGreen, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Call, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White)
            }
            // `align(BottomEnd)` puts the check badge over the lower-right edge of the ring,
            // overlapping it.
            Box(
                modifier = Modifier.align(Alignment.BottomEnd).size(28.dp).background(SetonexSuccess, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
            }
        }

        Spacer(Modifier.height(20.dp))
        Text("WhatsApp Connected!", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = SetonexNavy)
        Spacer(Modifier.height(6.dp))
        Text("Your WhatsApp account is now successfully linked with Setonex.", style = MaterialTheme.typography.bodyMedium, color = SetonexTextSecondary, textAlign = TextAlign.Center)

        Spacer(Modifier.height(24.dp))

        // Details card
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(SetonexWhatsappGreenBackground, MaterialTheme.shapes.large)
                .padding(4.dp)
        ) {
            // `takeIf` turns a blank name into null, so null, empty and whitespace-only names all
            // show a dash.
            DetailRow(Icons.Filled.Person, "Account Name", uiState.devicePushName?.takeIf { it.isNotBlank() } ?: "—")
            DetailRow(Icons.Filled.Call, "WhatsApp Number", formatJidAsNumber(uiState.deviceJid))
            DetailRow(Icons.Filled.CalendarToday, "Connected On", uiState.connectedAt ?: "—")
            // A missing sync time shows "Just now" rather than a dash, unlike the other missing
            // values.
            DetailRow(Icons.Filled.Sync, "Last Synced", uiState.lastSyncedAt ?: "Just now")
            // Only the exact value "connected" becomes "Active"; any other status string is shown
            // as it is. `isLast` stops a divider from being drawn after this final row.
            DetailRow(Icons.Filled.Shield, "Status", if (uiState.status == "connected") "Active" else uiState.status, isLast = true)
        }

        Spacer(Modifier.height(20.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.medium)
                .padding(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(Icons.Filled.Shield, contentDescription = null, modifier = Modifier.size(20.dp), tint = SetonexPrimary)
            Spacer(Modifier.width(10.dp))
            Column {
                Text("You're all set!", fontWeight = FontWeight.SemiBold, color = SetonexNavy, style = MaterialTheme.typography.bodySmall)
                Text("Setonex will now automate your WhatsApp follow-ups after every call.", style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            }
        }

        Spacer(Modifier.height(20.dp))

        // Refresh reloads only the diagnostics; it does not reload the status shown in the details
        // card.
        WhatsappDiagnosticsCard(
            isLoading = uiState.isLoadingDiagnostics,
            events = uiState.diagnosticsLog,
            onRefresh = { viewModel.loadDiagnostics() }
        )

        Spacer(Modifier.height(24.dp))

        SetonexPrimaryButton(
            text = "Continue to Dashboard",
            onClick = onGoToDashboard
        )
        Spacer(Modifier.height(12.dp))
        SetonexOutlinedButton(
            text = "Reconnect WhatsApp",
            onClick = onReconnect
        )
        Spacer(Modifier.height(20.dp))
        Text("Need help? Contact Support", fontWeight = FontWeight.SemiBold, color = SetonexPrimary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Draws one icon, label and value row. When `isLast` is false, it also draws a divider as a second
 * child of the caller's Column, directly below the row.
 */
@Composable
private fun DetailRow(icon: ImageVector, label: String, value: String, isLast: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(32.dp).background(SetonexWhatsappGreen, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(label, style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = SetonexNavy)
        }
    }
    if (!isLast) {
        // The padding comes before the background, so the 1dp line is drawn inset 14dp on each
        // side instead of across the full width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(horizontal = 14.dp)
                .background(SetonexBorder)
        )
    }
}

private fun formatJidAsNumber(jid: String?): String {
    if (jid.isNullOrBlank()) return "—"
    // A device JID carries ":device" after the number, as in "919800000001:12@s.whatsapp.net".
    val user = jid.substringBefore("@").substringBefore(":")
    // The plus sign is added whatever the remaining text contains; digits are not checked.
    return "+$user"
}

/**
 * Renders the event log with three visible states: a spinner in the header while loading, a "no
 * events" message when the list is empty and nothing is loading, and otherwise a bounded scrolling
 * list. The Refresh button is always shown.
 */
@Composable
private fun WhatsappDiagnosticsCard(
    isLoading: Boolean,
    events: List<DiagnosticLogEntry>,
    onRefresh: () -> Unit
) {
    SetonexCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.BugReport, contentDescription = null, tint = SetonexTextSecondary)
            Spacer(Modifier.width(10.dp))
            Text(
                "Connection Diagnostics",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
            // While loading, the spinner takes the place of the event count, so a count from the
            // previous load is not shown.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else {
                Text("${events.size} events", style = MaterialTheme.typography.labelSmall, color = SetonexTextSecondary)
            }
        }

        Spacer(Modifier.height(10.dp))

        // An empty list that is still loading does not show the "no events" text. Instead it falls
        // through to the empty list box, and the header spinner signals the pending load.
        if (events.isEmpty() && !isLoading) {
            Text(
                "No connection events recorded yet.",
                style = MaterialTheme.typography.bodySmall,
                color = SetonexTextSecondary
            )
        } else {
            // `heightIn(max = 260.dp)` lets short logs shrink to fit and makes longer ones scroll
            // inside the box. It also gives the `LazyColumn` the bounded height that the outer
            // scroll needs.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 260.dp)
                    .background(SetonexSurfaceVariant, RoundedCornerShape(10.dp))
            ) {
                LazyColumn(
                    modifier = Modifier.padding(10.dp)
                ) {
                    // `logId` acts as the stable item key, so it must be unique in the list,
                    // because `LazyColumn` throws when the same key is used twice.
                    items(events, key = { it.logId }) { event ->
                        DiagnosticEventRow(event)
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        SetonexOutlinedButton(
            text = "Refresh",
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Shows the formatted time and event type on one line with the message below, then a full-width
 * divider. The divider is also drawn after the last event.
 */
@Composable
private fun DiagnosticEventRow(event: DiagnosticLogEntry) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                formatDiagnosticTime(event.createdAt),
                style = MaterialTheme.typography.labelSmall,
                color = SetonexTextSecondary
            )
            Text(
                event.eventType,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = SetonexPrimary
            )
        }
        Text(event.message, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(SetonexBorder)
    )
}

/**
 * Parses an ISO-8601 timestamp that has an offset and formats it in the default locale's short
 * date-time style, keeping the offset in the string rather than converting to the device zone. Any
 * failure, such as a timestamp with no offset, returns the raw input unchanged, so a row always
 * has some time text.
 */
private fun formatDiagnosticTime(isoTimestamp: String): String {
    return try {
        OffsetDateTime.parse(isoTimestamp)
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
    } catch (e: Exception) {
        isoTimestamp
    }
}
