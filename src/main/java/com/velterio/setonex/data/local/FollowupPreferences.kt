/*
 * Stores one string, the chosen WhatsApp package name, in the shared Preferences DataStore, where
 * WhatsAppDeepLink.resolveTargetPackage reads and updates it.
 */
package com.velterio.setonex.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Remembers which installed WhatsApp app follow-ups open. Kept in the shared DataStore, so
 * TokenStore.clear() forgets it too.
 */
@Singleton
class FollowupPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val whatsappPackageKey = stringPreferencesKey("whatsapp_package")

    /**
     * Reads a single snapshot rather than observing changes; null until a package has been saved.
     */
    suspend fun getWhatsappPackage(): String? =
        context.dataStore.data.first()[whatsappPackageKey]

    suspend fun setWhatsappPackage(packageName: String) {
        context.dataStore.edit { it[whatsappPackageKey] = packageName }
    }
}
