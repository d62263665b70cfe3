/*
 * Renders the dashboard cards that gate and monitor call detection.
 * rememberCallDetectionPermissionsState builds the runtime permission group, and
 * CallPermissionsCard asks for the whole group from a single button. BatteryOptimizationCard opens
 * the system exemption prompt, and isIgnoringBatteryOptimizations reports whether that exemption
 * is already held. CallDetectionDebugCard reads a snapshot of CallDetectionDebugStore's event log
 * and lists it through EventRow and formatDebugTime, rereading the log only when its buttons are
 * pressed.
 */
package com.velterio.setonex.ui.dashboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.PhoneCallback
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.velterio.setonex.calldetection.CallDetectionDebugStore
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexBorder
import com.velterio.setonex.ui.theme.SetonexSurfaceVariant
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import com.velterio.setonex.ui.theme.SetonexWarning
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Call detection runtime permission set, evaluated as a group. */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberCallDetectionPermissionsState(): MultiplePermissionsState {
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so on older devices
    // the group holds just the four phone and contact permissions.
    val permissions = buildList {
        add(Manifest.permission.READ_PHONE_STATE)
        add(Manifest.permission.READ_CALL_LOG)
        add(Manifest.permission.WRITE_CONTACTS)
        add(Manifest.permission.READ_CONTACTS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    // Accompanist remembers the state across recompositions, and its allPermissionsGranted is true
    // only once every listed permission is granted.
    return rememberMultiplePermissionsState(permissions)
}

/**
 * Shows no grant status itself, so the caller decides when to show it, typically from the state
 * passed in.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CallPermissionsCard(permissionsState: MultiplePermissionsState, modifier: Modifier = Modifier) {
    SetonexCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.PhoneCallback, contentDescription = null, tint = SetonexWarning)
            Spacer(Modifier.width(10.dp))
            Text("Call Detection Disabled", style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Setonex needs phone and call log access to detect incoming, outgoing, and missed calls and send automatic WhatsApp follow-ups.",
            style = MaterialTheme.typography.bodySmall,
            color = SetonexTextSecondary
        )
        Spacer(Modifier.height(14.dp))
        // One tap launches a single system request covering every permission in the state, not one
        // request per permission.
        SetonexPrimaryButton("Grant Permissions", onClick = { permissionsState.launchMultiplePermissionRequest() })
    }
}

/**
 * Returns true once the user has exempted this package from battery optimization, which lets the
 * caller hide BatteryOptimizationCard.
 */
fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return pm.isIgnoringBatteryOptimizations(context.packageName)
}

/**
 * Asks the user to exempt the app from battery optimization so that follow-ups
 * are sent without the app having to be opened.
 */
@Composable
fun BatteryOptimizationCard(modifier: Modifier = Modifier) {
    // Captured during composition so the click handler below can start the settings activity.
    val context = LocalContext.current
    SetonexCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.BatteryAlert, contentDescription = null, tint = SetonexWarning)
            Spacer(Modifier.width(10.dp))
            Text("Background Activity Restricted", style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Android can delay WhatsApp follow-ups for days if Setonex isn't opened often. " +
                    "Allow background activity so every call sends its follow-up right away, even if you don't open the app.",
            style = MaterialTheme.typography.bodySmall,
            color = SetonexTextSecondary
        )
        Spacer(Modifier.height(14.dp))
        SetonexPrimaryButton(
            "Allow Background Activity",
            onClick = {
                val intent = Intent(
                    android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                ).apply { data = Uri.parse("package:${context.packageName}") }
                context.startActivity(intent)
            }
        )
    }
}

@Composable
fun CallDetectionDebugCard(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The remember call has no key, so the list is read once at first composition, and events
    // recorded later appear only after Refresh or Clear Log.
    var events by remember { mutableStateOf(CallDetectionDebugStore.eventLog(context)) }

    SetonexCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.BugReport, contentDescription = null, tint = SetonexTextSecondary)
            Spacer(Modifier.width(10.dp))
            // The weight makes the title take the free space, which pushes the event count to the
            // right edge.
            Text("Call Detection Diagnostics", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            Text("${events.size} events", style = MaterialTheme.typography.labelSmall, color = SetonexTextSecondary)
        }
        Spacer(Modifier.height(10.dp))

        // An empty log shows placeholder text instead of an empty scroll box.
        if (events.isEmpty()) {
            Text("No activity recorded yet.", style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 260.dp)
                    .background(SetonexSurfaceVariant, RoundedCornerShape(10.dp))
            ) {
                LazyColumn(modifier = Modifier.padding(10.dp)) {
                    // The key joins the timestamp and the message hash as text, so timestamp 5000
                    // with hash -7 gives "5000-7". LazyColumn needs each key to be unique within
                    // the list.
                    items(events, key = { "${it.timestampMillis}${it.message.hashCode()}" }) { event ->
                        EventRow(event)
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SetonexOutlinedButton(
                "Refresh",
                onClick = { events = CallDetectionDebugStore.eventLog(context) },
                modifier = Modifier.weight(1f)
            )
            // The handler clears the store and then rereads it, so the shown list matches whatever
            // the store holds afterwards.
            SetonexOutlinedButton(
                "Clear Log",
                onClick = {
                    CallDetectionDebugStore.clear(context)
                    events = CallDetectionDebugStore.eventLog(context)
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Emits the text column and then a divider as siblings, so each event, including the last, is
 * followed by a 1dp line.
 */
@Composable
private fun EventRow(event: CallDetectionDebugStore.DebugEvent) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            formatDebugTime(event.timestampMillis),
            style = MaterialTheme.typography.labelSmall,
            color = SetonexTextSecondary
        )
        Text(event.message, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(SetonexBorder))
}

/**
 * A new formatter is built on each call in the default locale, so the month abbreviation and the
 * AM/PM marker follow the device language. The "hh" pattern is a 12-hour clock, so 13:05:09
 * renders as "01:05:09 PM" and noon shows as 12.
 */
private fun formatDebugTime(epochMillis: Long): String {
    val fmt = SimpleDateFormat("dd MMM, hh:mm:ss a", Locale.getDefault())
    return fmt.format(Date(epochMillis))
}
