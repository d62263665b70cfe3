/*
 * Contract for a navigation destination whose composable content draws inside an animated content
 * scope, given its back-stack entry.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal interface AnimatedDestination {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry)
}
