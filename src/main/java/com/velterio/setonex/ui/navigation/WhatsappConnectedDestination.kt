/*
 * Shows the post-connection screen with no scaffold and wires its two actions to navigations that
 * prune the back stack as they go.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.whatsapp.WhatsappConnectedScreen

/**
 * Route shown after WhatsApp is connected: continue goes to the dashboard,
 * reconnect reopens the connect screen with `force` set.
 */
internal class WhatsappConnectedDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        WhatsappConnectedScreen(
            onGoToDashboard = {
                navController.navigate("dashboard") {
                    // Clears down to and including any dashboard already on the stack, so only the
                    // new one remains.
                    popUpTo("dashboard") { inclusive = true }
                }
            },
            onReconnect = {
                navController.navigate(SetonexDestinations.whatsappConnect(true)) {
                    // Drops this screen before opening connect, so back from there skips it.
                    popUpTo("whatsapp_connected") { inclusive = true }
                }
            },
        )
    }
}
