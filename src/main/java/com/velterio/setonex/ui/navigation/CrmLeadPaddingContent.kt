/*
 * Builds the CRM-lead body. CrmLeadScreen's first callback pushes the "connect_crm" route, its
 * second does nothing, and the padding Modifier passes straight through.
 */
package com.velterio.setonex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.velterio.setonex.ui.leads.CrmLeadScreen

internal class CrmLeadPaddingContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(padding: Modifier) = CrmLeadScreen({ navController.navigate("connect_crm") }, {}, padding)
}
