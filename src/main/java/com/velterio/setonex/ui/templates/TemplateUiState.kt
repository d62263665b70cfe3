/*
 * Holds the immutable state of the template editor screen; it starts out loading, with an empty
 * body, no template code and no attachment.
 */
package com.velterio.setonex.ui.templates

import com.velterio.setonex.data.remote.dto.MediaResponse

data class TemplateUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isUploading: Boolean = false,

    val templateCode: String? = null,
    val bodyText: String = "",

    val attachedMedia: MediaResponse? = null,

    val errorMessage: String? = null,
    val savedSuccessfully: Boolean = false,
)
