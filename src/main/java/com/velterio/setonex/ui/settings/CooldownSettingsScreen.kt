/*
 * Renders the cooldown settings form from CooldownSettingsViewModel's uiState and sends every user
 * action back to that view model, which owns all state. While uiState.isLoading is true only a
 * spinner shows. Otherwise the form shows four switch rows, a row of preset chips plus a Custom
 * chip, a custom-hours field in custom mode, status texts, and Save and Back buttons. Chip
 * selection is derived rather than stored, so a preset chip and Custom are never selected at the
 * same time. Saving runs in the view model, and its progress comes back as isSaving.
 */
package com.velterio.setonex.ui.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun CooldownSettingsScreen(
    onBack: () -> Unit,
    padding: Modifier,
    viewModel: CooldownSettingsViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new uiState emission, and the by delegate
    // reads its current value.
    val uiState by viewModel.uiState.collectAsState()

    // The caller's padding modifier comes first, so outer insets apply before the fixed 20dp inner
    // padding. Vertical scroll keeps the lower controls reachable on short screens.
    Column(
        modifier = padding
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text("Cooldown Settings", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Choose which calls trigger a follow-up and how long to wait before messaging the same number again.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        if (uiState.isLoading) {
            // Modifier.align is available here because of the Column scope, and it centers the
            // spinner horizontally.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            SetonexCard {
                // Each row gets a view model setter by reference and calls it with the toggled
                // value. The row never changes uiState itself, so a switch only moves once the
                // view model emits a new state.
                SettingSwitchRow("Automation", uiState.isAutomationEnabled, viewModel::setAutomationEnabled)
                SettingSwitchRow("Incoming calls", uiState.enabledIncoming, viewModel::setIncomingEnabled)
                SettingSwitchRow("Outgoing calls", uiState.enabledOutgoing, viewModel::setOutgoingEnabled)
                SettingSwitchRow("Missed calls", uiState.enabledMissed, viewModel::setMissedEnabled)
            }

            Spacer(Modifier.height(16.dp))
            Text("Cooldown", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A preset chip is selected only outside custom mode and when its value equals
                // cooldownHours. Example: with isCustom false and cooldownHours 12.0, only a
                // preset equal to 12.0 is selected. The label uses toInt, so any fraction is
                // dropped from the text.
                COOLDOWN_PRESETS.forEach { hours ->
                    FilterChip(
                        selected = !uiState.isCustom && uiState.cooldownHours == hours,
                        onClick = { viewModel.selectPreset(hours) },
                        label = { Text("${hours.toInt()}h") },
                    )
                }
                // Custom is selected whenever isCustom is true, whatever cooldownHours holds.
                FilterChip(selected = uiState.isCustom, onClick = viewModel::selectCustom, label = { Text("Custom") })
            }

            if (uiState.isCustom) {
                Spacer(Modifier.height(12.dp))
                // The field shows the raw customHoursText, and parsing or validating it happens in
                // the view model. KeyboardType.Decimal only hints which keyboard to show and does
                // not reject other characters.
                OutlinedTextField(
                    value = uiState.customHoursText,
                    onValueChange = viewModel::onCustomHoursChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Custom hours") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }

            // Shown only while the view model reports an error message.
            uiState.errorMessage?.let { message ->
                Spacer(Modifier.height(12.dp))
                SetonexErrorText(message)
            }
            // Stays visible as long as savedSuccessfully is true in uiState.
            if (uiState.savedSuccessfully) {
                Spacer(Modifier.height(12.dp))
                Text("Settings saved", color = SetonexSuccess, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(20.dp))
            // isSaving drives the button's loading state while viewModel.save runs.
            SetonexPrimaryButton(text = "Save", onClick = viewModel::save, loading = uiState.isSaving)
            Spacer(Modifier.height(12.dp))
            SetonexOutlinedButton(text = "Back", onClick = onBack)
        }
    }
}

@Composable
private fun SettingSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row is toggleable, so tapping the label also flips the setting, and it is exposed
    // as a single Role.Switch element. The Switch gets a null onCheckedChange so it does not take
    // the tap itself, and the row's value stays the only source of the change.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = null)
    }
}
