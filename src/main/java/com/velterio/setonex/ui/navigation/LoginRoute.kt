package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.auth.LoginScreen

/**
 * Login destination. A successful login navigates to the dashboard and
 * removes the login entry from the back-stack (`popUpTo("login") { inclusive
 * = true }`), so the user can't navigate back to it.
 */
class LoginRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Routes are plain string literals that must match the graph's registered names; signup is
        // pushed above this login entry, so popping it returns here.
        LoginScreen(
            onLoginSuccess = {
                navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
            },
            onSignUpClick = { navController.navigate("signup") },
        )
    }
}
