/*
 * Screen for entering the one-time code sent to the user's mobile. It shows
 * MobileVerificationViewModel's state, sends code edits and the verify and resend taps to it, and
 * calls onVerified once the state reports success. Going back is left to the caller through
 * onBackToLogin.
 */
package com.velterio.setonex.ui.auth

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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun MobileVerificationScreen(
    onVerified: () -> Unit,
    onBackToLogin: () -> Unit,
    viewModel: MobileVerificationViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on isVerified, so onVerified runs once when verification turns true, not on every
    // redraw.
    LaunchedEffect(uiState.isVerified) {
        if (uiState.isVerified) onVerified()
    }

    Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
        Text(text = "Verify your mobile", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Enter the 6-digit code sent to ${uiState.mobileNo}",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(20.dp))

        SetonexCard {
            OutlinedTextField(
                value = uiState.otp,
                onValueChange = viewModel::onOtpChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Verification code") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
            )
        }

        uiState.errorMessage?.let { message ->
            Spacer(Modifier.height(12.dp))
            SetonexErrorText(message)
        }

        Spacer(Modifier.height(20.dp))
        SetonexPrimaryButton(
            text = "Verify",
            onClick = viewModel::verify,
            modifier = Modifier.fillMaxWidth(),
            loading = uiState.isVerifying
        )
        Spacer(Modifier.height(12.dp))
        // resend() ignores taps until the countdown reaches zero.
        if (uiState.resendCountdown > 0) {
            Text(
                text = "You can resend the code in ${uiState.resendCountdown}s",
                color = SetonexTextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(8.dp))
        }
        SetonexOutlinedButton(
            text = if (uiState.isResending) "Resending..." else "Resend",
            onClick = viewModel::resend,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onBackToLogin) { Text("Back") }
    }
}
