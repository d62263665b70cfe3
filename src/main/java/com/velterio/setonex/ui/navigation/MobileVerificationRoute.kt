package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.auth.MobileVerificationScreen

/**
 * OTP verification destination. Once verified, navigates to the dashboard
 * and pops everything up to and including login off the back-stack;
 * going back to login pops this entry and signup beneath it.
 */
class MobileVerificationRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // When reached through signup, this entry and signup both sit above login, so the
        // inclusive pop clears the whole sign-up flow before dashboard appears.
        MobileVerificationScreen(
            onVerified = { navController.navigate("dashboard") { popUpTo("login") { inclusive = true } } },
            onBackToLogin = { navController.popBackStack("login", inclusive = false) },
        )
    }
}
