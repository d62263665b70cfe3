package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.preview.PreviewMessageScreen

/**
 * Preview message destination.
 *
 * Once the request is sent we navigate to the dashboard with
 * `popUpTo("dashboard") { inclusive = true }`, replacing the existing
 * dashboard entry. On dismiss we just pop back (`popBackStack`).
 */
class PreviewMessageRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // If preview sits above the dashboard, the inclusive pop removes both before a fresh
        // dashboard is pushed; without inclusive, two dashboard entries would remain stacked.
        PreviewMessageScreen(
            onBackToEdit = { navController.popBackStack() },
            onActivated = { navController.navigate("dashboard") { popUpTo("dashboard") { inclusive = true } } },
        )
    }
}
