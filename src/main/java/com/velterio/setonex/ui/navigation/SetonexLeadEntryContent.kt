/*
 * Renders the Setonex-lead destination inside a scaffold titled "Setonex Lead". Back pops the back
 * stack, and SetonexLeadPaddingContent builds the body from the scaffold's padding Modifier.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

internal class SetonexLeadEntryContent(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ScreenScaffold("Setonex Lead", { navController.popBackStack() }, { padding -> SetonexLeadPaddingContent(navController)(padding) })
    }
}
