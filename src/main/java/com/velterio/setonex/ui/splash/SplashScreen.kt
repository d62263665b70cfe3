/*
 * Shows the app name over a wave background while a one-time session check chooses the next
 * destination.
 */
package com.velterio.setonex.ui.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexWaveBackground
import com.velterio.setonex.ui.theme.SetonexPrimary

/**
 * Start screen: asks for the stored session once and hands over to one of the two callbacks.
 */
@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit,
    onSessionValid: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel()
) {
    // Keyed on Unit, the effect runs once when the screen enters composition, not on each
    // recomposition. After the suspending checkSession returns, exactly one of the two callbacks
    // fires.
    LaunchedEffect(Unit) {
        if (viewModel.checkSession()) onSessionValid() else onNavigateToLogin()
    }

    // The background is drawn first, so the title stacks above it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        SetonexWaveBackground()
        Text(text = "Setonex", style = MaterialTheme.typography.headlineMedium, color = SetonexPrimary)
    }
}
