/*
 * Sign-in form driven by LoginViewModel: it shows the view model's state and sends every edit and
 * the sign-in tap back to it. The only local state is whether the password is shown. Navigation
 * belongs to the caller: onLoginSuccess runs once the state reports a login, and onSignUpClick is
 * wired to the text button.
 */
package com.velterio.setonex.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onSignUpClick: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // collectAsState redraws on each new LoginUiState, so field values, loading and errors always
    // come from the view model.
    val uiState by viewModel.uiState.collectAsState()
    // Kept with remember rather than in the view model, so it resets to hidden whenever the screen
    // leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }

    // Keyed on loggedIn, so the effect reruns only when that flag changes; navigating from an
    // effect rather than during composition means onLoginSuccess fires once per change, not on
    // every redraw.
    LaunchedEffect(uiState.loggedIn) {
        if (uiState.loggedIn) onLoginSuccess()
    }

    Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
        Text(text = "Welcome back", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Sign in to your Setonex account.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(20.dp))

        SetonexCard {
            // Typing calls onEmailChange, which also clears any error shown.
            OutlinedTextField(
                value = uiState.email,
                onValueChange = viewModel::onEmailChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            Spacer(Modifier.height(12.dp))
            // The visibility toggle in the trailing icon switches this field between plain text
            // and masked characters.
            OutlinedTextField(
                value = uiState.password,
                onValueChange = viewModel::onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        PasswordVisibilityIcon(passwordVisible)
                    }
                }
            )
        }

        // The error row appears only while the view model holds a message, such as after a blank
        // field or a failed login.
        uiState.errorMessage?.let { message ->
            Spacer(Modifier.height(12.dp))
            SetonexErrorText(message)
        }

        Spacer(Modifier.height(20.dp))
        // login reads the current state itself, so the tap passes no arguments; loading mirrors
        // isLoading, which is true only while the request runs.
        SetonexPrimaryButton(
            text = "Sign in",
            onClick = viewModel::login,
            modifier = Modifier.fillMaxWidth(),
            loading = uiState.isLoading
        )
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onSignUpClick) { Text("Sign up") }
    }
}
