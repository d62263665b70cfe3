package com.velterio.setonex.ui.experimental

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexCard
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.components.SetonexOutlinedButton
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexTextSecondary

/**
 * The terms are fixed text shown in this order as bullets, so editing this list changes what the
 * user agrees to.
 */
private val CONSENT_TERMS = listOf(
    "Messages are sent automatically from your linked WhatsApp after eligible calls, without a review step.",
    "This feature is experimental and may change or be withdrawn.",
    "You are responsible for having your contacts' permission to message them.",
    "You can turn auto-send off at any time.",
)

/**
 * Agreement is recorded through accept(); onAgree runs only once the server has accepted it.
 */
@Composable
fun ExperimentalConsentScreen(
    onAgree: () -> Unit,
    onDecline: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ExperimentalConsentViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on accepted, the effect reruns only when that value changes, so onAgree fires on the
    // switch to true and not on every recomposition.
    LaunchedEffect(uiState.accepted) {
        if (uiState.accepted) onAgree()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text("Before You Enable This", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Please read and agree to these terms to turn on auto-send.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        SetonexCard {
            // Each term is followed by an 8dp gap, including the last, before the card's own
            // bottom padding.
            CONSENT_TERMS.forEach { term ->
                Text("• $term", color = SetonexNavy, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
            }
        }

        uiState.errorMessage?.let { message ->
            Spacer(Modifier.height(12.dp))
            SetonexErrorText(message)
        }

        Spacer(Modifier.height(20.dp))
        SetonexPrimaryButton(text = "I agree", onClick = viewModel::accept, loading = uiState.isSubmitting)
        Spacer(Modifier.height(12.dp))
        // Decline does not call the view model, so nothing is recorded for it.
        SetonexOutlinedButton(text = "Decline", onClick = onDecline)
    }
}
