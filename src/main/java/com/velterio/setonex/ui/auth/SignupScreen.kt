/*
 * Renders the sign-up form and hands a successful sign-up on to OTP verification. Every field
 * reads from SignupViewModel's state and writes back through its change handlers, so the view
 * model owns all input and any edit clears the shown error. Pressing Sign up calls signup(), which
 * validates the form and sets isLoading, and that disables the button. On success the view model
 * sets otpReference, and the effect here clears it and passes it, with the trimmed mobile number,
 * to onRequestOtp. Only the two password visibility toggles live in the composable itself.
 */
package com.velterio.setonex.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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

@Composable
fun SignupScreen(
    onRequestOtp: (reference: String, mobileNo: String) -> Unit,
    onBackToLogin: () -> Unit,
    viewModel: SignupViewModel = hiltViewModel()
) {
    // collectAsState recomposes the form each time the view model emits a new SignupUiState copy.
    val uiState by viewModel.uiState.collectAsState()
    // The visibility flags are kept here, not in SignupUiState, and remember resets them to hidden
    // whenever this screen leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }

    // Cleared once handed on, so coming back from verification does not navigate forward again.
    LaunchedEffect(uiState.otpReference) {
        // The effect also runs on first composition, when the reference is null, and then does
        // nothing; it calls onRequestOtp only after a successful signup().
        uiState.otpReference?.let { reference ->
            viewModel.onOtpRequestHandled()
            // mobileNo is the trimmed number stored together with the reference, so if ' 5551234 '
            // was typed, '5551234' is passed on.
            onRequestOtp(reference, uiState.mobileNo)
        }
    }

    // verticalScroll lets the six fields and the buttons scroll when the keyboard or a small
    // screen leaves too little height.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text(text = "Create account", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(20.dp))

        SetonexCard {
            SignupField("Full name", uiState.fullName, viewModel::onFullNameChange)
            SignupField("Username", uiState.username, viewModel::onUsernameChange)
            SignupField("Email", uiState.email, viewModel::onEmailChange, KeyboardType.Email)
            SignupField("Mobile number", uiState.mobileNo, viewModel::onMobileNoChange, KeyboardType.Phone)
            // Masking follows only the visible flag; the icon button flips that flag, and the
            // field is redrawn plain or masked.
            SignupField(
                "Password", uiState.password, viewModel::onPasswordChange, KeyboardType.Password,
                visible = passwordVisible,
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        PasswordVisibilityIcon(passwordVisible)
                    }
                }
            )
            // Confirm password has its own flag, so each password field can be revealed on its
            // own.
            SignupField(
                "Confirm password", uiState.confirmPassword, viewModel::onConfirmPasswordChange, KeyboardType.Password,
                visible = confirmPasswordVisible,
                trailingIcon = {
                    IconButton(onClick = { confirmPasswordVisible = !confirmPasswordVisible }) {
                        ConfirmPasswordVisibilityIcon(confirmPasswordVisible)
                    }
                }
            )
        }

        // The error row is shown only while errorMessage is set; signup() sets it on a validation
        // or server failure, and any field edit clears it.
        uiState.errorMessage?.let { message ->
            Spacer(Modifier.height(12.dp))
            SetonexErrorText(message)
        }

        Spacer(Modifier.height(20.dp))
        // While isLoading is true, the button is disabled and shows a spinner, so taps during the
        // request do not call signup() again.
        SetonexPrimaryButton(
            text = "Sign up",
            onClick = viewModel::signup,
            modifier = Modifier.fillMaxWidth(),
            loading = uiState.isLoading
        )
        Spacer(Modifier.height(8.dp))
        // Leaves through the caller's callback; the form state is not reset here.
        TextButton(onClick = onBackToLogin) { Text("Back to sign in") }
    }
}

/**
 * One labelled field; a trailingIcon marks a password field, masked unless visible.
 */
@Composable
private fun SignupField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    visible: Boolean = true,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // visible defaults to true, so only fields that pass false get PasswordVisualTransformation;
    // keyboardType only chooses the on-screen keyboard and does not check the text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        trailingIcon = trailingIcon
    )
}
