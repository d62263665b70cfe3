/*
 * Exposes the session event bus's expiry stream to UI code through a Hilt-injected view model.
 */
package com.velterio.setonex.ui.navigation

import androidx.lifecycle.ViewModel
import com.velterio.setonex.data.remote.SessionEventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow

@HiltViewModel
class SessionViewModel @Inject constructor(
    sessionEventBus: SessionEventBus
) : ViewModel() {
    /**
     * Points at the bus's own flow, so collectors here observe the same expiry events.
     */
    val sessionExpired: SharedFlow<Unit> = sessionEventBus.sessionExpired
}
