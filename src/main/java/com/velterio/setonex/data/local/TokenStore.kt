/*
 * Persists the signed-in session in a preferences DataStore and exposes it as flows and one-shot
 * reads. saveSession writes every field in one edit, then identifies the user to TSSLogMonitor and
 * enables it. clear wipes the store and disables the monitor. Login state depends only on whether
 * an access token is stored.
 */
package com.velterio.setonex.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melmetec.logmonitor.TSSLogMonitor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class TokenStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private object Keys {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val USER_ID = longPreferencesKey("user_id")
        val CLIENT_ID = longPreferencesKey("client_id")
        val FULL_NAME = stringPreferencesKey("full_name")
        val EMAIL = stringPreferencesKey("email")
        val CRM_CONNECTED = booleanPreferencesKey("crm_connected")
    }

    val accessTokenFlow: Flow<String?> = context.dataStore.data.map { it[Keys.ACCESS_TOKEN] }
    val fullNameFlow: Flow<String?> = context.dataStore.data.map { it[Keys.FULL_NAME] }
    /**
     * A missing flag reads as false, so a store with no saved session reports no CRM connection.
     */
    val crmConnectedFlow: Flow<Boolean> = context.dataStore.data.map { it[Keys.CRM_CONNECTED] ?: false }

    suspend fun saveSession(
        accessToken: String,
        userId: Long,
        clientId: Long?,
        fullName: String,
        email: String,
        crmConnected: Boolean
    ) {
        // All fields change in one edit transaction, so the flows never see a half-saved session.
        context.dataStore.edit { prefs ->
            prefs[Keys.ACCESS_TOKEN] = accessToken
            prefs[Keys.USER_ID] = userId
            // A missing client id clears any previously stored one
            clientId?.let { prefs[Keys.CLIENT_ID] = it } ?: prefs.remove(Keys.CLIENT_ID)
            prefs[Keys.FULL_NAME] = fullName
            prefs[Keys.EMAIL] = email
            prefs[Keys.CRM_CONNECTED] = crmConnected
        }

        // Runs only after the edit finishes; if the edit throws, the monitor is neither identified
        // nor enabled.
        TSSLogMonitor.identify(userId.toString(), email)
        TSSLogMonitor.enable()
    }

    /**
     * Reads one snapshot instead of collecting, and returns null before any save or after clear.
     */
    suspend fun getAccessToken(): String? =
        context.dataStore.data.first()[Keys.ACCESS_TOKEN]

    suspend fun isLoggedIn(): Boolean =
        getAccessToken() != null

    suspend fun clear() {
        // Removes every key in this DataStore, not only the session keys listed above.
        context.dataStore.edit { it.clear() }
        TSSLogMonitor.disable()
    }
}
