/*
 * Hosts the template editor in a titled scaffold with a back-stack pop, and turns the editor's
 * preview requests into navigation: each code it reports becomes a preview route pushed on top.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold
import com.velterio.setonex.ui.templates.TemplateEditorScreen

internal class MessageTemplateDestination(
    private val navController: NavHostController,
) : AnimatedDestination {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Preview is pushed without popUpTo, so back from the preview returns to this editor.
        ScreenScaffold(
            title = "Message Template",
            onBack = { navController.popBackStack() },
        ) { padding ->
            TemplateEditorScreen(
                onOpenPreview = { code ->
                    navController.navigate(
                        SetonexDestinations.previewMessage(code)
                    )
                },
                padding = padding,
            )
        }
    }
}
