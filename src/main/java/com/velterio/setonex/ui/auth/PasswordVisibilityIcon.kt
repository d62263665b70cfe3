/*
 * Picks the trailing icon for the password field: a crossed-out eye while the password is visible
 * and an open eye while it is masked. The null contentDescription leaves it unlabeled for
 * accessibility services.
 */
package com.velterio.setonex.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@Composable
internal fun PasswordVisibilityIcon(passwordVisible: Boolean) {
    Icon(
        imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
        tint = SetonexTextSecondary
    )
}
