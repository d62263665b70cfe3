/*
 * Lets a Compose DisposableEffect return a result that removes the given lifecycle observer when
 * the effect leaves composition or its keys change.
 */
package com.velterio.setonex.ui.leads

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
