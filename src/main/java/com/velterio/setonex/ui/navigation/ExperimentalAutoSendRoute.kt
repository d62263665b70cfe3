/*
 * Places the auto-send content in a scaffold titled for this route, whose back action pops one
 * entry. A new content wrapper is built each recomposition, holding the same controller.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

class ExperimentalAutoSendRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The scaffold's padding is passed straight through, so the content shares this scaffold's
        // navigation controller.
        ScreenScaffold("Experimental (Auto-send)", { navController.popBackStack() }) { padding ->
            ExperimentalAutoSendContent(navController).invoke(padding)
        }
    }
}
