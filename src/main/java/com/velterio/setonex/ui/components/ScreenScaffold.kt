/*
 * Wraps a screen in a Material 3 Scaffold whose top app bar shows the title in bold navy and a
 * back arrow that calls onBack. The content lambda receives Modifier.padding(innerPadding), not
 * the raw padding values. Each screen must apply that modifier to its root, or its top will sit
 * under the bar.
 */
package com.velterio.setonex.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velterio.setonex.ui.theme.SetonexNavy

/**
 * A top bar with the title and a back arrow; the content gets the scaffold's inner padding as a
 * Modifier.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenScaffold(
    title: String,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = SetonexNavy) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The AutoMirrored arrow flips to point the other way in right-to-left
                        // layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        content(Modifier.padding(innerPadding))
    }
}
