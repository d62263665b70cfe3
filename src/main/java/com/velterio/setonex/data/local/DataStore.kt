package com.velterio.setonex.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one Preferences DataStore, shared by TokenStore and FollowupPreferences.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "setonex_prefs")
