/*
 * Shows the consent screen in the scaffold-supplied modifier. Agree and decline each pop this
 * entry, returning to the screen that navigated here.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.experimental.ExperimentalConsentScreen

class ExperimentalConsentContent(private val navController: NavHostController) {

    @Composable
    operator fun invoke(padding: Modifier) {
        ExperimentalConsentScreen(
            onAgree = { navController.popBackStack() },
            onDecline = { navController.popBackStack() },
            modifier = padding,
        )
    }
}
