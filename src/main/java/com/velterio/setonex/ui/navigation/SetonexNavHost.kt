/*
 * Builds the app's single navigation graph, which starts at splash, and maps each route string to
 * a screen factory that shares one NavHostController. A session-expired flow from SessionViewModel
 * is collected for as long as the host stays composed, and each emission sends the user to login
 * with the back stack emptied. Patterned routes declare typed arguments so each destination can
 * read them from its back stack entry. Callers must fill every path segment of mobile_verification
 * and preview_message, while whatsapp_connect takes an optional force flag.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.velterio.setonex.ui.splash.SplashScreen

@Composable
fun SetonexNavHost(
    navController: NavHostController = rememberNavController()
) {
    // On session expiry, clear the whole back stack and go to login
    val sessionViewModel = hiltViewModel<SessionViewModel>()
    // Keying on Unit starts collection once, when the host enters composition, and it stops only
    // when the host leaves composition.
    LaunchedEffect(Unit) {
        sessionViewModel.sessionExpired.collect {
            navController.navigate("login") {
                // Popping up to the graph root inclusively means Back from login cannot return to
                // any screen from the expired session.
                popUpTo(0) { inclusive = true }
            }
        }
    }

    NavHost(
        navController = navController,
        startDestination = "splash"
    ) {
        // ── Splash ────────────────────────────────────────────────
        composable("splash") {
            SplashScreen(
                onNavigateToLogin = {
                    navController.navigate("login") {
                        // Removing splash inclusively means Back from login leaves the app instead
                        // of running splash again; the dashboard branch below does the same.
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onSessionValid = {
                    navController.navigate("dashboard") {
                        popUpTo("splash") { inclusive = true }
                    }
                },
            )
        }

        // ── Auth ──────────────────────────────────────────────────
        composable("login") {
            // Each route factory gets the controller, and the result is called with the
            // composable's scope receiver and its NavBackStackEntry.
            LoginRoute(navController)(this, it)
        }
        composable("signup") {
            SignupRoute(navController)(this, it)
        }
        // Both segments are required, so a route string missing mobileNo matches no destination.
        composable(
            route = "mobile_verification/{reference}/{mobileNo}",
            arguments = listOf(
                navArgument("reference") { type = NavType.StringType },
                navArgument("mobileNo")  { type = NavType.StringType },
            )
        ) {
            MobileVerificationRoute(navController)(this, it)
        }

        // ── Dashboard ─────────────────────────────────────────────
        composable("dashboard") {
            DashboardRoute(navController)(this, it)
        }

        // ── Experimental: Auto-Send + Consent ─────────────────────
        composable("experimental_auto_send") {
            ExperimentalAutoSendRoute(navController)(this, it)
        }
        composable("experimental_consent") {
            ExperimentalConsentRoute(navController)(this, it)
        }

        // ── Leads ─────────────────────────────────────────────────
        composable("setonex_lead") {
            // Inside with, invoke resolves against the factory result and receives the back stack
            // entry.
            with(SetonexLeadEntryContent(navController)) { invoke(it) }
        }
        composable("crm_lead") {
            with(CrmLeadEntryContent(navController)) { invoke(it) }
        }

        // ── CRM Connect ───────────────────────────────────────────
        composable("connect_crm") {
            with(ConnectCrmEntryContent(navController)) { invoke(it) }
        }

        // ── WhatsApp Connect ──────────────────────────────────────
        composable(
            route = "whatsapp_connect?force={force}",
            arguments = listOf(
                navArgument("force") {
                    // Navigating to plain "whatsapp_connect" still matches, because the query
                    // argument falls back to false.
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) {
            with(ConnectWhatsAppDestination(navController)) { invoke(it) }
        }
        composable("whatsapp_connected") {
            with(WhatsappConnectedDestination(navController)) { invoke(it) }
        }

        // ── SetoneX Template Editor ───────────────────────────────
        composable("template_editor") {
            with(MessageTemplateDestination(navController)) { invoke(it) }
        }
        composable("media_library") {
            with(MediaLibraryDestination(navController)) { invoke(it) }
        }
        composable("cooldown_settings") {
            with(CooldownSettingsDestination(navController)) { invoke(it) }
        }
        // The template code travels as a single path segment, so it must be encoded if it contains
        // a slash.
        composable(
            route = "preview_message/{templateCode}",
            arguments = listOf(
                navArgument("templateCode") { type = NavType.StringType }
            )
        ) {
            PreviewMessageRoute(navController)(this, it)
        }
    }
}
