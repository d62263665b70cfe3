/*
 * Renders the CRM lead settings screen from the view model's UI state, with two on/off sections:
 * lead conversion and the WhatsApp welcome message automation. State flows one way: the screen
 * collects uiState, and user actions go back only through requestToggle, confirmPendingToggle,
 * cancelPendingToggle and load. A toggle request does not flip anything directly; while
 * uiState.pendingConfirm is set, a confirmation dialog is drawn over whichever body branch is
 * active, and its buttons settle the request. A lifecycle observer calls load on every resume, so
 * the state is refetched after the user returns from the connect or upgrade flows.
 */
package com.velterio.setonex.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

/**
 * Navigation is left to the caller through onOpenConnectCrm and onOpenUpgrade. This composable
 * only invokes them and keeps no navigation state of its own.
 */
@Composable
fun CrmLeadScreen(
    onOpenConnectCrm: () -> Unit,
    onOpenUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CrmLeadViewModel = hiltViewModel(),
) {
    // Each new uiState emission recomposes the whole screen. That includes the dialog and the
    // per-section spinners, which are derived from it.
    val uiState by viewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Reloads whenever this screen comes back into the foreground.
    val currentLoad by rememberUpdatedState(viewModel::load)
    // The observer below is created once per lifecycleOwner. Reading currentLoad, which
    // rememberUpdatedState keeps pointing at the latest viewModel::load, lets it call the current
    // view model without re-registering.
    DisposableEffect(lifecycleOwner) {
        // A Lifecycle replays events up to its current state to a newly added observer. So if the
        // screen is already resumed, ON_RESUME also fires right after registration, giving the
        // initial load.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) currentLoad()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Keying the effect on lifecycleOwner means a new owner first removes the observer from
        // the old lifecycle. This prevents duplicate load calls and leaks.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // This is drawn before and independently of the when below. The dialog therefore stays visible
    // even when the body shows the connect prompt or the loading spinner.
    uiState.pendingConfirm?.let { pending ->
        ConfirmToggleDialog(
            pending = pending,
            onConfirm = viewModel::confirmPendingToggle,
            onDismiss = viewModel::cancelPendingToggle,
        )
    }

    when {
        // Branch order sets priority: a missing CRM connection wins over isLoading. If both are
        // true, the connect card is shown rather than the spinner.
        uiState.needsCrmConnection -> {
            ConnectCrmPromptCard(onConnect = onOpenConnectCrm, modifier = modifier)
        }

        uiState.isLoading -> {
            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
            }
        }

        else -> {
            // Reached only when a CRM is connected and loading has finished.
            Column(modifier = modifier.fillMaxSize().padding(20.dp)) {
                Text("CRM Lead", style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(16.dp))

                Text(
                    "Setonex Lead → CRM",
                    style = MaterialTheme.typography.titleSmall,
                    color = SetonexTextSecondary,
                )
                Spacer(Modifier.height(6.dp))
                // The description text follows the same flag as checked. For example, with
                // leadConversionEnabled false it shows the "Off" text and an unchecked switch.
                SectionToggleCard(
                    title = "Enable lead conversion",
                    description = if (uiState.leadConversionEnabled)
                        "Enabled -- calls in Setonex Lead can be converted to a CRM lead or excluded"
                    else
                        "Off -- captured calls in Setonex Lead can't be converted or excluded yet",
                    checked = uiState.leadConversionEnabled,
                    isUpdating = uiState.updatingSection == CrmLeadSection.LEAD_CONVERSION,
                    onCheckedChange = { viewModel.requestToggle(CrmLeadSection.LEAD_CONVERSION, it) },
                )

                Spacer(Modifier.height(24.dp))

                Text(
                    "New CRM Leads",
                    style = MaterialTheme.typography.titleSmall,
                    color = SetonexTextSecondary,
                )
                Spacer(Modifier.height(6.dp))
                // isEnabled alone picks between the working toggle and the paywall card. In the
                // enabled branch the switch is drawn as checked, so switching it off requests
                // WELCOME_MESSAGE with false.
                if (uiState.isEnabled) {
                    // Enabled: the welcome message toggle works normally.
                    SectionToggleCard(
                        title = "Enable automation",
                        description = "Enabled -- new incoming leads in your CRM get a WhatsApp welcome message automatically",
                        checked = true,
                        isUpdating = uiState.updatingSection == CrmLeadSection.WELCOME_MESSAGE,
                        onCheckedChange = { viewModel.requestToggle(CrmLeadSection.WELCOME_MESSAGE, it) },
                    )
                } else {
                    // Not enabled: an upgrade prompt instead of the toggle.
                    AutomationPaywallCard(
                        isUpdating = uiState.updatingSection == CrmLeadSection.WELCOME_MESSAGE,
                        onUpgrade = onOpenUpgrade,
                        onEnableForNow = {
                            viewModel.requestToggle(CrmLeadSection.WELCOME_MESSAGE, true)
                        },
                    )
                }

                // The error appears below both sections and does not replace them, so the user can
                // retry a toggle while it is shown.
                uiState.errorMessage?.let {
                    Spacer(Modifier.height(12.dp))
                    SetonexErrorText(it)
                }
            }
        }
    }
}

/**
 * The switch is replaced by a spinner while this section is updating. This prevents a second
 * change to the same section until the first one resolves.
 */
@Composable
private fun SectionToggleCard(
    title: String,
    description: String,
    checked: Boolean,
    isUpdating: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    SetonexCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text all width left over after the fixed switch box. Long
            // descriptions wrap instead of pushing the switch off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(2.dp))
                Text(description, style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            }
            Spacer(Modifier.width(12.dp))
            // The fixed 52×32 dp box holds either the switch or the 24 dp spinner. Swapping
            // between them therefore does not shift the row's layout.
            Box(modifier = Modifier.size(width = 52.dp, height = 32.dp), contentAlignment = Alignment.Center) {
                if (isUpdating) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    Switch(checked = checked, onCheckedChange = onCheckedChange)
                }
            }
        }
    }
}

/**
 * Offers two paths: Upgrade leaves the screen through the caller's callback, while "Enable for
 * now" requests WELCOME_MESSAGE with true through the same flow as the regular toggle.
 */
@Composable
private fun AutomationPaywallCard(
    isUpdating: Boolean,
    onUpgrade: () -> Unit,
    onEnableForNow: () -> Unit,
) {
    SetonexCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.WorkspacePremium,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Text("This is a premium feature", style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "Upgrade your package to enable automated lead follow-up -- new incoming leads in your CRM get a WhatsApp welcome message automatically, onboarding them the moment they come in.",
            style = MaterialTheme.typography.bodySmall,
            color = SetonexTextSecondary,
        )
        Spacer(Modifier.height(16.dp))
        // While a welcome message update is pending, both buttons are replaced by a spinner in a
        // fixed 44 dp tall row, so neither action can be tapped twice.
        if (isUpdating) {
            Box(modifier = Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            }
        } else {
            // Both buttons carry weight 1f, so they split the row width equally regardless of
            // label length.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SetonexPrimaryButton(
                    text = "Upgrade",
                    onClick = onUpgrade,
                    modifier = Modifier.weight(1f),
                )
                SetonexOutlinedButton(
                    text = "Enable for now",
                    onClick = onEnableForNow,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Tapping outside the dialog or pressing back goes through onDismissRequest. That routes to the
 * same onDismiss as Cancel, so both clear the pending request.
 */
@Composable
private fun ConfirmToggleDialog(
    pending: PendingCrmLeadToggle,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The Pair is destructured into the dialog's title and body text.
    val (title, body) = confirmCopyFor(pending)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Confirm") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { Text(body, style = MaterialTheme.typography.bodyMedium) },
    )
}

/**
 * The text depends on both the section and the requested direction. For example, WELCOME_MESSAGE
 * with newValue false yields "Disable automation?". Because this is a when expression on
 * CrmLeadSection, it must cover every section, so adding a section requires a branch here.
 */
private fun confirmCopyFor(pending: PendingCrmLeadToggle): Pair<String, String> = when (pending.section) {
    CrmLeadSection.LEAD_CONVERSION ->
        if (pending.newValue) {
            "Enable lead conversion?" to
                "You'll be able to convert captured calls in Setonex Lead into real CRM leads (via a raw lead, validated, then added to Lead Master), or exclude them. This affects live CRM data."
        } else {
            "Disable lead conversion?" to
                "Convert to Lead and Exclude will be hidden on the Setonex Lead grid until this is turned back on."
        }

    // Enabling warns that real messages start at once. Disabling only states that automatic
    // messages stop.
    CrmLeadSection.WELCOME_MESSAGE ->
        if (pending.newValue) {
            "Enable automation?" to
                "Every new lead created in your CRM will automatically receive your configured WhatsApp welcome message, starting immediately -- real messages to real contacts."
        } else {
            "Disable automation?" to
                "New leads created in your CRM will stop receiving an automatic WhatsApp welcome message."
        }
}
