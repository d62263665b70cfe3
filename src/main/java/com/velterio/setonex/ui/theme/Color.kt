/*
 * Defines the app's fixed colors as ARGB hex values grouped by role; SetonexTheme maps several of
 * them into the Material light color scheme.
 */
package com.velterio.setonex.ui.theme

import androidx.compose.ui.graphics.Color

// Blue primary
val SetonexPrimary = Color(0xFF0B5FFA)
val SetonexPrimaryDark = Color(0xFF0045D1)
val SetonexNavy = Color(0xFF041A47)

// Light background
val SetonexBackground = Color(0xFFFFFFFF)
/**
 * Same white as the background; the theme also uses it as onPrimary and onSecondary.
 */
val SetonexSurface = Color(0xFFFFFFFF)
val SetonexSurfaceVariant = Color(0xFFEFF4FF)

// Wave colors (light/dark)
val SetonexWaveLight = Color(0xFFDCE9FC)
/**
 * Paired with SetonexWaveLight as the deeper of the two wave tints.
 */
val SetonexWaveDark = Color(0xFFBBD3F7)

// Text
val SetonexTextPrimary   = Color(0xFF041A47)  // Navy
val SetonexTextSecondary = Color(0xFF7A8699)  // Muted
val SetonexBorder        = Color(0xFFE3E7EE)

// WhatsApp
val SetonexWhatsappGreen            = Color(0xFF25D366)
val SetonexWhatsappGreenBackground  = Color(0xFFE8FBF0)

// Semantic
val SetonexSuccess           = Color(0xFF16A34A)
val SetonexSuccessBackground = Color(0xFFECFDF3)
val SetonexError             = Color(0xFFDC2626)
val SetonexWarning           = Color(0xFFF59E0B)

// Brand accent — purple
val SetonexPurpleAccent = Color(0xFF6B47F2)
val SetonexPurpleAccentBackground = Color(0xFFF1EDFE)

// Brand accent — indigo
val SetonexIndigo = Color(0xFF522EEF)
val SetonexIndigoBackground = Color(0xFFEFEAFE)
