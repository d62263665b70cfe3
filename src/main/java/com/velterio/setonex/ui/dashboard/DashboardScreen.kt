/*
 * Renders the signed-in dashboard: it collects the view model's UI state, wraps the content in a
 * modal drawer and a scaffold, and shows warning cards for missing call-detection permissions or
 * active battery optimization, then stat cards built from the loaded dashboard data, each routed
 * to a navigation callback. A lifecycle observer refreshes the view model and re-checks battery
 * optimization on every resume. Logout is indirect: the drawer calls viewModel.logout(), and only
 * once the collected state reports loggedOut does the LaunchedEffect invoke onLoggedOut.
 */
package com.velterio.setonex.ui.dashboard

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import kotlinx.coroutines.launch

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DashboardScreen(
    onLoggedOut: () -> Unit,
    onOpenWhatsappConnect: () -> Unit,
    onOpenTemplates: () -> Unit,
    onOpenMediaLibrary: () -> Unit,
    onOpenCooldownSettings: () -> Unit,
    onOpenSetonexLead: () -> Unit,
    onOpenCrmLead: () -> Unit,
    onOpenConnectCrm: () -> Unit,
    onOpenExperimentalAutoSend: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Kept as a State and read through .value, so each composable that reads it recomposes when
    // the view model emits a new UI state.
    val state = viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Call detection permissions
    val callPermissions = rememberCallDetectionPermissionsState()

    // Battery optimization state, re-checked on every resume
    val context = LocalContext.current
    // The initial check runs once when this composable enters composition; afterwards the value
    // changes only in the ON_RESUME observer, so the battery card reflects the setting as of the
    // last resume.
    val batteryOptimizationIgnored = remember { mutableStateOf(isIgnoringBatteryOptimizations(context)) }

    // Keyed on the flag so the effect restarts whenever loggedOut changes; the inner check skips
    // the first run, where the flag is normally false.
    LaunchedEffect(state.value.loggedOut) {
        if (state.value.loggedOut) {
            onLoggedOut()
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the long-lived observer always call the latest refresh reference
    // without re-registering the observer when the view model reference changes.
    val currentRefresh by rememberUpdatedState(viewModel::refresh)
    // Keyed on the lifecycle owner, so a new owner disposes the old observer and registers a fresh
    // one. Because androidx lifecycle replays events up to the current state to a newly added
    // observer, an already-resumed screen gets ON_RESUME right away, triggering one refresh on
    // first composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                currentRefresh()
                batteryOptimizationIgnored.value = isIgnoringBatteryOptimizations(context)
            }
        }
        // Registration pairs with removal in onDispose; without it the observer would outlive the
        // screen and keep calling into a stale view model and context.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // drawerState.close() is a suspend call, so each drawer action launches it in the remembered
    // scope; the navigation or logout callback runs immediately after, without waiting for the
    // close animation to finish.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            SetonexDrawerContent(
                userName = state.value.fullName,
                userEmail = "",
                onNavigateToDashboard = {
                    scope.launch { drawerState.close() }
                },
                onNavigateToSetonex = {
                    scope.launch { drawerState.close() }
                    onOpenSetonexLead()
                },
                onNavigateToCrm = {
                    scope.launch { drawerState.close() }
                    onOpenCrmLead()
                },
                onLogout = {
                    scope.launch { drawerState.close() }
                    viewModel.logout()
                }
            )
        }
    ) {
        // The menu and profile actions in the top bar do the same thing, opening the drawer; the
        // screen's padding is passed down so content is not drawn under the top bar.
        Scaffold(
            topBar = {
                DashboardTopBar(
                    state = state.value,
                    onMenuClick = { scope.launch { drawerState.open() } },
                    onProfileClick = { scope.launch { drawerState.open() } }
                )
            },
            content = { innerPadding ->
                DashboardContent(
                    modifier = Modifier.padding(innerPadding),
                    callPermissions = callPermissions,
                    onConnectCrmClick = onOpenConnectCrm,
                    onNavigateWhatsApp = onOpenWhatsappConnect,
                    onNavigateCooldown = onOpenCooldownSettings,
                    onNavigateTemplates = onOpenTemplates,
                    onNavigateMediaLibrary = onOpenMediaLibrary,
                    onNavigateExperimentalAutoSend = onOpenExperimentalAutoSend,
                    state = state.value,
                    viewModel = viewModel,
                    batteryOptimizationIgnored = batteryOptimizationIgnored.value,
                )
            }
        )
    }
}

/**
 * Stat card layout: icon, muted title, value, and a "View" text button that fires the supplied
 * click callback.
 */
@Composable
private fun DashboardStatCard(
    icon: ImageVector,
    title: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    SetonexCard(modifier = modifier) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))
        Text(title, style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
        Text(value, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // Zero content padding keeps the button text aligned with the title and value above it.
        TextButton(onClick = onClick, contentPadding = PaddingValues(0.dp)) {
            Text("View", color = MaterialTheme.colorScheme.primary)
        }
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DashboardContent(
    modifier: Modifier,
    callPermissions: MultiplePermissionsState,
    onConnectCrmClick: () -> Unit,
    onNavigateWhatsApp: () -> Unit,
    onNavigateCooldown: () -> Unit,
    onNavigateTemplates: () -> Unit,
    onNavigateMediaLibrary: () -> Unit,
    onNavigateExperimentalAutoSend: () -> Unit,
    state: DashboardUiState,
    viewModel: DashboardViewModel,
    batteryOptimizationIgnored: Boolean,
) {
    // verticalScroll is applied before padding, so the 20dp inset scrolls together with the
    // content instead of staying fixed around it.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The error and Retry button appear independently of dashboard data, so an error can show
        // alongside stale stat cards from an earlier load.
        state.errorMessage?.let {
            SetonexErrorText(it)
            SetonexOutlinedButton("Retry", onClick = viewModel::refresh)
        }
        // Warning cards appear only while something is missing and vanish on the next
        // recomposition once all permissions are granted or battery optimization is ignored.
        if (!callPermissions.allPermissionsGranted) CallPermissionsCard(callPermissions)
        if (!batteryOptimizationIgnored) BatteryOptimizationCard()

        // With no dashboard loaded yet, only the error, the warnings and the debug card are shown.
        state.dashboard?.let { d ->
            if (!d.crmConnected) {
                SetonexCard(Modifier.fillMaxWidth()) {
                    Text("CRM not connected", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    SetonexPrimaryButton("Connect CRM", onClick = onConnectCrmClick)
                }
            }
            val statModifier = Modifier.fillMaxWidth()
            // The value appends the last sync only when present, e.g. status "Connected" with a
            // sync of "10:30" shows "Connected · last sync 10:30"; a null sync time shows the
            // status alone.
            DashboardStatCard(
                Icons.AutoMirrored.Filled.Chat, "WhatsApp",
                d.whatsappStatus + (d.whatsappLastSyncedAt?.let { " · last sync $it" } ?: ""),
                onNavigateWhatsApp, statModifier
            )
            DashboardStatCard(Icons.Filled.Description, "Templates", d.templateCount.toString(), onNavigateTemplates, statModifier)
            DashboardStatCard(Icons.Filled.PhotoLibrary, "Media", d.mediaCount.toString(), onNavigateMediaLibrary, statModifier)
            // Whole-number hours drop the decimal part: 2.0 gives "2 hours", while 1.5 stays "1.5
            // hours".
            val hours = d.cooldownHours
            DashboardStatCard(
                Icons.Filled.Schedule, "Cooldown",
                "${if (hours % 1.0 == 0.0) hours.toLong().toString() else hours.toString()} hours",
                onNavigateCooldown, statModifier
            )
            DashboardStatCard(
                Icons.Filled.Bolt, "Experimental auto-send",
                if (d.experimentalAutoSendEnabled) "On" else "Off",
                onNavigateExperimentalAutoSend, statModifier
            )
            // Partners see a success-colored label; everyone else gets a button that calls
            // becomePartner on the view model directly.
            SetonexCard(Modifier.fillMaxWidth()) {
                if (d.isPartner) {
                    Text("You are a partner", style = MaterialTheme.typography.titleMedium, color = SetonexSuccess)
                } else {
                    Text("Not a partner yet", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    SetonexPrimaryButton("Become a partner", onClick = viewModel::becomePartner)
                }
            }
        }
        // Rendered outside the dashboard block, so the debug card shows even when data has not
        // loaded or failed.
        CallDetectionDebugCard(Modifier.fillMaxWidth())
    }
}
