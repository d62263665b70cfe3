/*
 * Renders the CRM-lead destination inside a scaffold titled "CRM Lead". Back pops the back stack,
 * and CrmLeadPaddingContent fills the body using the scaffold's padding Modifier.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.components.ScreenScaffold

internal class CrmLeadEntryContent(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ScreenScaffold("CRM Lead", { navController.popBackStack() }, { padding -> CrmLeadPaddingContent(navController)(padding) })
    }
}
