/*
 * Shows the connect screen in a titled scaffold whose back action pops the back stack, passing the
 * route's force flag and the controller to the padded content.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

internal class ConnectWhatsAppDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Null arguments, or a bundle without the key, both yield false.
        val forceNewDevice = backStackEntry.arguments?.getBoolean("force") ?: false
        ScreenScaffold(
            title = "Connect WhatsApp",
            onBack = { navController.popBackStack() },
        ) { padding ->
            WhatsappConnectPaddingContent(navController, forceNewDevice)(padding)
        }
    }
}
