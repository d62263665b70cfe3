/*
 * Ends the view model's polling when the Compose effect that returned this object is disposed, by
 * calling stopPolling.
 */
package com.velterio.setonex.ui.whatsapp

import androidx.compose.runtime.DisposableEffectResult

class PollingDisposable(private val viewModel: WhatsappViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopPolling()
    }
}
