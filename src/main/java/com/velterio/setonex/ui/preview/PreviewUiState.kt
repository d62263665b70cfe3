/*
 * Holds one immutable snapshot of the preview screen, starting as loading with nothing fetched;
 * the view model replaces it by copying.
 */
package com.velterio.setonex.ui.preview

import com.velterio.setonex.data.remote.dto.TemplatePreviewResponse

data class PreviewUiState(
    val isLoading: Boolean = true,
    val preview: TemplatePreviewResponse? = null,
    val errorMessage: String? = null,
    val isSendingTest: Boolean = false,
    val testMessageSent: Boolean = false,
    val isActivating: Boolean = false,
    val activated: Boolean = false
)
