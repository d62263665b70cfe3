/*
 * Builds the Setonex-lead body. SetonexLeadScreen's two callbacks push the "connect_crm" and
 * "crm_lead" routes onto the back stack, and the padding Modifier is forwarded unchanged.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.leads.SetonexLeadScreen

internal class SetonexLeadPaddingContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(padding: Modifier) = SetonexLeadScreen({ navController.navigate("connect_crm") }, { navController.navigate("crm_lead") }, padding)
}
