/*
 * Provides the app's shared card, button and error-text styles, all built on Material 3 with
 * colours from the theme. Cards and both buttons fill the available width. The two buttons share a
 * 52dp height and a 14dp rounded shape, so primary and outlined actions line up when stacked.
 * Screens pass in their content or click handlers, and none of these components holds state.
 */
package com.velterio.setonex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velterio.setonex.ui.theme.SetonexBorder
import com.velterio.setonex.ui.theme.SetonexError
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexSurface

@Composable
fun SetonexCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = SetonexSurface),
        border = BorderStroke(1.dp, SetonexBorder),
    ) {
        // The caller's content runs in ColumnScope inside 16dp padding, so children stack
        // vertically and can use Column modifiers.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/** While loading, the button is disabled and shows a spinner before the text. */
@Composable
fun SetonexPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
) {
    // enabled is the inverse of loading, and the disabled colours keep the primary colour at 70%
    // alpha with white content, so a loading button still looks like the same button.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        enabled = !loading,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = SetonexPrimary,
            contentColor = Color.White,
            disabledContainerColor = SetonexPrimary.copy(alpha = 0.7f),
            disabledContentColor = Color.White,
        ),
    ) {
        // The 18dp spinner and the 10dp gap come before the label in the button's row, so the
        // label stays visible and shifts right while loading.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        Text(text, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
fun SetonexOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // It has the same size and shape as the primary button but no loading state, so it stays
    // enabled at all times.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, SetonexPrimary),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = SetonexPrimary),
    ) {
        Text(text, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
fun SetonexErrorText(message: String) {
    // The text is bodySmall in the theme's error colour; callers add their own spacing above it.
    Text(message, color = SetonexError, style = MaterialTheme.typography.bodySmall)
}
