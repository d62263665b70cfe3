/*
 * Builds the app's Material 3 theme from the Setonex colors, typography and shapes; SetonexTheme
 * wraps content so that descendants read these values through MaterialTheme.
 */
package com.velterio.setonex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Only a light scheme exists, and secondary reuses the primary blue; roles not set here keep the
 * lightColorScheme defaults.
 */
private val SetonexColorScheme = lightColorScheme(
    primary = SetonexPrimary,
    onPrimary = SetonexSurface,  // White on blue
    secondary = SetonexPrimary,
    onSecondary = SetonexSurface,
    background = SetonexBackground,
    onBackground = SetonexTextPrimary,
    surface = SetonexSurface,
    onSurface = SetonexTextPrimary,
    surfaceVariant = SetonexSurfaceVariant,
    onSurfaceVariant = SetonexTextSecondary,
    error = SetonexError,
    outline = SetonexBorder
)

@Composable
fun SetonexTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SetonexColorScheme,
        typography  = SetonexTypography,
        shapes      = SetonexShapes,
        content     = content
    )
}

/**
 * Corner radii grow with size, from 6 dp for extraSmall to 28 dp for extraLarge.
 */
private val SetonexShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp)
)
