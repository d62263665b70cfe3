/*
 * Picks which WhatsApp app to open and builds the intent for a chat with a pre-filled message.
 * resolveTargetPackage must run first to get the package, and it stores its pick through
 * FollowupPreferences so later follow-ups open the same app.
 */
package com.velterio.setonex.followup

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.velterio.setonex.data.local.FollowupPreferences

object WhatsAppDeepLink {

    /**
     * The order matters: WhatsApp is picked over WhatsApp Business when both are installed.
     */
    private val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

    /**
     * The remembered WhatsApp package while it is still installed, else the first installed of
     * WhatsApp and WhatsApp Business, which is then remembered. Null when neither is installed.
     */
    suspend fun resolveTargetPackage(context: Context, preferences: FollowupPreferences): String? {
        val remembered = preferences.getWhatsappPackage()
        // A remembered app that has since been uninstalled is passed over and the search starts
        // again.
        if (remembered != null && isInstalled(context, remembered)) return remembered
        val found = WHATSAPP_PACKAGES.firstOrNull { isInstalled(context, it) } ?: return null
        preferences.setWhatsappPackage(found)
        return found
    }

    /**
     * Opens a chat with [phone] (digits only) and [message] pre-filled in [targetPackage]. Started
     * from receivers too, so it runs in a new task.
     */
    fun buildIntent(targetPackage: String, phone: String, message: String): Intent {
        // Only digits are kept, so "+1 (555) 010-0000" becomes "15550100000".
        val digits = phone.filter { it.isDigit() }
        // The message is URL-encoded so spaces, & and line breaks stay inside the text parameter.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$digits&text=${Uri.encode(message)}")
        return Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(targetPackage)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
