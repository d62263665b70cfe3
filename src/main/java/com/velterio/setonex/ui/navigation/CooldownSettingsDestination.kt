/*
 * Wraps the cooldown settings screen in a titled scaffold and hands it the scaffold padding; the
 * toolbar arrow and the screen's own back callback both pop the back stack.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold
import com.velterio.setonex.ui.settings.CooldownSettingsScreen

internal class CooldownSettingsDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ScreenScaffold(
            title = "Cooldown Settings",
            onBack = { navController.popBackStack() },
        ) { padding ->
            CooldownSettingsScreen(
                onBack = { navController.popBackStack() },
                padding = padding,
            )
        }
    }
}
