/*
 * One app-wide channel that carries session-expiry signals from AuthInterceptor to whichever UI
 * collector is listening.
 */
package com.velterio.setonex.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the UI that the server rejected the stored session. Emitted from OkHttp's threads, so
 * tryEmit with a one-slot buffer is used and never suspends.
 */
@Singleton
class SessionEventBus @Inject constructor() {
    /**
     * One buffered slot with DROP_OLDEST merges a burst of 401s into at most one pending signal;
     * with no replay, a signal sent while nothing collects is lost.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    fun notifySessionExpired() {
        _sessionExpired.tryEmit(Unit)
    }
}
