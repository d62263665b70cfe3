/*
 * Renders the connect-CRM destination: a titled scaffold whose back action pops the navigation
 * back stack, with ConnectCrmPaddingContent building the body.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

internal class ConnectCrmEntryContent(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The scaffold supplies its padding as a Modifier, which is passed on unchanged to the
        // body.
        ScreenScaffold("Connect with CRM", { navController.popBackStack() }, { padding -> ConnectCrmPaddingContent(navController)(padding) })
    }
}
