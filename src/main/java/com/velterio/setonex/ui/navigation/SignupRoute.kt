package com.velterio.setonex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.auth.SignupScreen

/**
 * Signup destination. Requesting an OTP navigates to mobile verification
 * with the `reference` and `mobileNo` from the form; going back to login
 * pops this entry off the back-stack.
 */
class SignupRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The route comes from SetonexDestinations.mobileVerification rather than a literal,
        // carrying reference and mobileNo; signup stays on the back-stack beneath the verification
        // entry.
        SignupScreen(
            onRequestOtp = { reference, mobileNo -> navController.navigate(SetonexDestinations.mobileVerification(reference, mobileNo)) },
            onBackToLogin = { navController.popBackStack() },
        )
    }
}
