/*
 * Draws the trailing eye icon for the confirm-password field: a crossed-out eye while the text is
 * shown and an open eye while it is masked, in the secondary text tint.
 */
package com.velterio.setonex.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
internal fun ConfirmPasswordVisibilityIcon(confirmPasswordVisible: Boolean) {
    // The null contentDescription makes accessibility services treat this icon as decorative.
    Icon(
        imageVector = if (confirmPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
        tint = SetonexTextSecondary
    )
}
