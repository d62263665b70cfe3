/*
 * Hosts the consent content in a scaffold titled "Before You Enable This". The scaffold's back
 * action and both consent buttons end in the same popBackStack call.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

class ExperimentalConsentRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The content wrapper gets the same controller, so its pops act on this back stack.
        ScreenScaffold("Before You Enable This", { navController.popBackStack() }) { padding ->
            ExperimentalConsentContent(navController).invoke(padding)
        }
    }
}
