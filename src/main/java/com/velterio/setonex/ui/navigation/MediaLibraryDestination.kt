package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PermMedia
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

/**
 * Route for the media library; back pops one entry.
 */
internal class MediaLibraryDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ScreenScaffold(
            title = "Media Library",
            onBack = { navController.popBackStack() },
        ) {
            // Static content with fixed title, subtitle and icon. It holds no state and navigates
            // nowhere beyond the scaffold's back action.
            PlaceholderScreen(
                title = "Media Library",
                subtitle = "Saved media and approved templates.",
                icon = Icons.Outlined.PermMedia,
            )
        }
    }
}
