/*
 * Shows the experimental auto-send screen using the modifier its scaffold passes in. Its enable
 * button pushes the consent route on top of this entry.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.experimental.ExperimentalAutoSendScreen

class ExperimentalAutoSendContent(private val navController: NavHostController) {

    @Composable
    operator fun invoke(padding: Modifier) {
        ExperimentalAutoSendScreen(
            onEnableClick = { navController.navigate("experimental_consent") },
            modifier = padding,
        )
    }
}
