/*
 * Packages one media item's deletion as a no-argument callback.
 */
package com.velterio.setonex.ui.media

import com.velterio.setonex.data.remote.dto.MediaResponse

class DeleteMediaAction(
    private val viewModel: MediaViewModel,
    private val media: MediaResponse
) : () -> Unit {

    override fun invoke() {
        deleteMedia()
    }

    private fun deleteMedia() {
        // Each invocation sends only the media code to the view model.
        viewModel.delete(media.mediaCode)
    }
}
