/*
 * Builds the WhatsApp-connect body by giving WhatsappConnectScreen the force flag, the padding
 * Modifier and a callback that opens "whatsapp_connected". Before navigating, the callback pops
 * the entries above "dashboard", while "dashboard" itself stays on the stack.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.whatsapp.WhatsappConnectScreen

internal class WhatsappConnectPaddingContent(private val navController: NavHostController, private val force: Boolean) {
    @Composable
    operator fun invoke(padding: Modifier) =
        WhatsappConnectScreen({ navController.navigate("whatsapp_connected") { popUpTo("dashboard") } }, force, padding)
}
