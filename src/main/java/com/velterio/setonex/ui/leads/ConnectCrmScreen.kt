/*
 * Shows a form for CRM email and password, sends each edit and the Connect tap to the view model,
 * and calls onConnected once the view model reports a successful connection. Data flows one way:
 * the view model publishes uiState, and this screen reads field values, the optional error and the
 * button's loading flag from it.
 */
package com.velterio.setonex.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun ConnectCrmScreen(
    onConnected: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ConnectCrmViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new uiState; the text fields are controlled, so
    // typed text only appears once the view model writes it back into crmEmail or crmPassword.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on connected, the effect restarts only when that flag changes, so onConnected runs on
    // a change to true rather than on every recomposition; if connected is already true on first
    // composition, it runs at once.
    LaunchedEffect(uiState.connected) {
        if (uiState.connected) onConnected()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Connect with CRM", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Link your Setonex account to your Examplecorp CRM login to unlock Setonex Lead and CRM Lead.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(20.dp))

        SetonexCard {
            OutlinedTextField(
                value = uiState.crmEmail,
                onValueChange = viewModel::onEmailChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("CRM Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            Spacer(Modifier.height(12.dp))
            // The password transformation masks only what is displayed; crmPassword in uiState
            // still holds the plain text.
            OutlinedTextField(
                value = uiState.crmPassword,
                onValueChange = viewModel::onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("CRM Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        }

        // The spacer and error text are composed only while errorMessage is non-null, so clearing
        // it removes both and the button moves up.
        uiState.errorMessage?.let { message ->
            Spacer(Modifier.height(12.dp))
            SetonexErrorText(message)
        }

        Spacer(Modifier.height(20.dp))

        // The button passes no values, so connect works from whatever credentials the view model
        // already holds in its state.
        SetonexPrimaryButton(
            text = "Connect",
            onClick = viewModel::connect,
            loading = uiState.isSubmitting
        )
    }
}
