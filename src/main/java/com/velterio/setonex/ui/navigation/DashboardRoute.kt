/*
 * Hands the dashboard screen a navigation callback for each of its actions, so the screen never
 * touches the NavHostController itself. Every callback is a single navigate call.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.dashboard.DashboardScreen

/**
 * The route strings here must match routes registered in the navigation graph, because navigating
 * to an unknown route throws.
 */
class DashboardRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Apart from logout, each navigate pushes a new entry without popping anything, so Back
        // returns to the dashboard.
        DashboardScreen(
            // Clears the whole back stack before showing login.
            onLoggedOut = { navController.navigate("login") { popUpTo(0) { inclusive = true } } },
            onOpenWhatsappConnect = { navController.navigate(SetonexDestinations.whatsappConnect()) },
            onOpenTemplates = { navController.navigate("template_editor") },
            onOpenMediaLibrary = { navController.navigate("media_library") },
            onOpenCooldownSettings = { navController.navigate("cooldown_settings") },
            onOpenSetonexLead = { navController.navigate("setonex_lead") },
            onOpenCrmLead = { navController.navigate("crm_lead") },
            onOpenConnectCrm = { navController.navigate("connect_crm") },
            onOpenExperimentalAutoSend = { navController.navigate("experimental_auto_send") },
        )
    }
}
