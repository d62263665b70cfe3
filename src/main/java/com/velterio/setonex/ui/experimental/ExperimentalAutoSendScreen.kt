/*
 * Shows whether automatic WhatsApp sending is on and offers the matching action. It reads
 * isLoading, isEnabled and errorMessage from ExperimentalAutoSendViewModel and calls load() each
 * time it enters composition. When auto-send is off, the only action is Enable, which leaves the
 * decision to the caller. When it is on, Disable calls the view model directly, and the state it
 * then emits updates the card and the button.
 */
package com.velterio.setonex.ui.experimental

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexSuccess
import com.velterio.setonex.ui.theme.SetonexTextSecondary

/**
 * Enable only asks the caller to open consent; Disable turns automation off here.
 */
@Composable
fun ExperimentalAutoSendScreen(
    onEnableClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ExperimentalAutoSendViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Reloads each time the screen re-enters composition, e.g. on return from consent, which may
    // have turned automation on.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(modifier = modifier.fillMaxSize().padding(20.dp)) {
        Text("Experimental Auto-send", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Automatically send your template on WhatsApp after an eligible call.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        // While loading, only the spinner is shown, so neither button can be pressed before the
        // current setting is known.
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            SetonexCard {
                // Both the text and its colour follow isEnabled: SetonexSuccess when on,
                // SetonexTextSecondary when off.
                Text(
                    if (uiState.isEnabled) "Auto-send is on" else "Auto-send is off",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (uiState.isEnabled) SetonexSuccess else SetonexTextSecondary,
                )
            }
            // The error appears between the status card and the button, and only once loading has
            // finished.
            uiState.errorMessage?.let { message ->
                Spacer(Modifier.height(12.dp))
                SetonexErrorText(message)
            }
            Spacer(Modifier.height(20.dp))
            // Exactly one action is shown: Disable in the outlined style, or Enable in the primary
            // style.
            if (uiState.isEnabled) {
                SetonexOutlinedButton(text = "Disable", onClick = viewModel::disable)
            } else {
                SetonexPrimaryButton(text = "Enable", onClick = onEnableClick)
            }
        }
    }
}
