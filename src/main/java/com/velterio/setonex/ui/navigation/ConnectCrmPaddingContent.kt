/*
 * Builds the connect-CRM body by passing the scaffold's padding Modifier to ConnectCrmScreen,
 * along with a callback that pops the back stack.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.leads.ConnectCrmScreen

internal class ConnectCrmPaddingContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(padding: Modifier) = ConnectCrmScreen({ navController.popBackStack() }, padding)
}
