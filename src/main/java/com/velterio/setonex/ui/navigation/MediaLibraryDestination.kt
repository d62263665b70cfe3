/*
 * Shows the media library under a titled scaffold whose back action pops the back stack; the
 * library receives no controller.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold
import com.velterio.setonex.ui.media.MediaLibraryScreen

internal class MediaLibraryDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The scaffold's content value reaches the library through its modifier parameter, where
        // the sibling destinations pass it as padding.
        ScreenScaffold(
            title = "Media Library",
            onBack = { navController.popBackStack() },
        ) { padding ->
            // The media library itself; it navigates nowhere beyond the scaffold's back action.
            MediaLibraryScreen(modifier = padding)
        }
    }
}
