/*
 * Shows a centered, full-screen prompt saying a CRM link is needed before leads appear, with one
 * button. The composable holds no state. A tap is passed straight to the caller's onConnect
 * callback, so the caller decides what connecting means and when this card is replaced.
 */
package com.velterio.setonex.ui.leads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velterio.setonex.ui.components.SetonexPrimaryButton
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
fun ConnectCrmPromptCard(
    onConnect: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, and fillMaxSize plus 24dp padding are chained after it,
    // so the content fills whatever space the caller allows.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "Connect with CRM required",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Link your Setonex account to your CRM login to view and manage leads here.",
            style = MaterialTheme.typography.bodySmall,
            color = SetonexTextSecondary,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The button only forwards clicks and has no loading or disabled state here.
        SetonexPrimaryButton(
            text = "Connect with CRM",
            onClick = onConnect
        )
    }
}
