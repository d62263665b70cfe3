/*
 * Single activity that hosts the whole Compose UI: on creation it sets its content to the app's
 * navigation host inside the app theme, with Hilt injection enabled through its base class.
 */
package com.velterio.setonex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.velterio.setonex.ui.navigation.SetonexNavHost
import com.velterio.setonex.ui.theme.SetonexTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SetonexTheme { SetonexNavHost() }
        }
    }
}
