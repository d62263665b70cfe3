/*
 * Draws the dashboard's top app bar and the contents of its navigation drawer. Both only report
 * clicks through callbacks: opening the drawer, navigating and logging out are left to the caller.
 * The bar reads only isLoading from DashboardUiState and shows a small spinner beside the profile
 * button while it is true. The drawer's header shows the user's name and, when present, their
 * email above the navigation items.
 */
package com.velterio.setonex.ui.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.velterio.setonex.ui.theme.SetonexTextSecondary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardTopBar(
    state: DashboardUiState,
    onMenuClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    TopAppBar(
        title = { Text("Dashboard") },
        navigationIcon = {
            IconButton(onClick = onMenuClick) { Icon(Icons.Filled.Menu, contentDescription = "Menu") }
        },
        actions = {
            if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            IconButton(onClick = onProfileClick) { Icon(Icons.Filled.AccountCircle, contentDescription = "Profile") }
        }
    )
}

@Composable
fun SetonexDrawerContent(
    userName: String,
    userEmail: String,
    onNavigateToDashboard: () -> Unit,
    onNavigateToSetonex: () -> Unit,
    onNavigateToCrm: () -> Unit,
    onLogout: () -> Unit,
) {
    ModalDrawerSheet {
        Column(Modifier.padding(20.dp)) {
            // The name is always shown, but the email line is skipped when blank, so a missing
            // email leaves no empty row.
            Text(userName, style = MaterialTheme.typography.titleMedium)
            if (userEmail.isNotBlank()) {
                Text(userEmail, style = MaterialTheme.typography.bodySmall, color = SetonexTextSecondary)
            }
        }
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        // The dashboard is the screen behind the drawer, so its item only closes the drawer.
        DrawerItem(Icons.Filled.Dashboard, "Dashboard", onNavigateToDashboard, selected = true)
        // The remaining items keep the default selected = false.
        DrawerItem(Icons.Filled.Phone, "Setonex Lead", onNavigateToSetonex)
        DrawerItem(Icons.Filled.Business, "CRM Lead", onNavigateToCrm)
        // Logout is a plain drawer item that only calls onLogout; the caller decides what signing
        // out does.
        DrawerItem(Icons.AutoMirrored.Filled.Logout, "Logout", onLogout)
    }
}

@Composable
private fun DrawerItem(icon: ImageVector, label: String, onClick: () -> Unit, selected: Boolean = false) {
    // The icons have no content description because the label text already names each item.
    NavigationDrawerItem(
        icon = { Icon(icon, contentDescription = null) },
        label = { Text(label) },
        selected = selected,
        onClick = onClick,
        modifier = Modifier.padding(horizontal = 12.dp)
    )
}
