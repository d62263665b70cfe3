/*
 * Loads one editable template as soon as the view model is created and keeps the editor's state in
 * a single StateFlow. It uploads a picked file as media and saves the template by creating or
 * updating it, replacing its media list and then marking it as the default. Each network operation
 * runs in viewModelScope and raises its own flag while it runs: isLoading, isUploading or
 * isSaving. Failures surface through errorMessage. The UI only reads uiState, and every change
 * goes through _uiState.update.
 */
package com.velterio.setonex.ui.templates

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.dto.MediaResponse
import com.velterio.setonex.data.repository.MediaRepository
import com.velterio.setonex.data.repository.TemplateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Upper bound on body length in characters; an edit longer than this is dropped whole, not
 * truncated.
 */
const val TEMPLATE_BODY_MAX_LENGTH = 1000

// The wire keeps templates as a list, but this screen edits a single template -- the default one
// (or the first one) if any exist, otherwise a new one is created on save.
@HiltViewModel
class TemplateViewModel @Inject constructor(
    private val templateRepository: TemplateRepository,
    private val mediaRepository: MediaRepository,
) : ViewModel() {

    /**
     * update applies each copy atomically, so coroutines that change different fields do not lose
     * each other's changes.
     */
    private val _uiState = MutableStateFlow(TemplateUiState())
    val uiState: StateFlow<TemplateUiState> = _uiState.asStateFlow()

    /**
     * Loading starts at once, which matches the default isLoading = true in TemplateUiState.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = templateRepository.list()) {
                is ApiResult.Success -> {
                    // Prefers the default template and falls back to the first one; an empty list
                    // leaves templateCode null, so the next save creates a template.
                    val existing = result.data.firstOrNull { it.isDefault } ?: result.data.firstOrNull()
                    if (existing == null) {
                        _uiState.update { it.copy(isLoading = false, templateCode = null, bodyText = "", attachedMedia = null) }
                    } else {
                        // A second call, made only to recover the attached media; if it fails,
                        // attachedMedia stays null but the body text still loads.
                        val preview = templateRepository.preview(existing.templateCode)
                        val firstMedia = (preview as? ApiResult.Success)?.data?.media?.firstOrNull()
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                templateCode = existing.templateCode,
                                bodyText = existing.bodyText,
                                attachedMedia = firstMedia?.let { previewMedia ->
                                    // The preview has no media code or file size, so those are left blank.
                                    MediaResponse(
                                        mediaId = previewMedia.mediaId,
                                        mediaCode = "",
                                        mediaType = previewMedia.mediaType,
                                        originalName = previewMedia.originalName,
                                        storagePath = previewMedia.storagePath,
                                        sizeBytes = 0,
                                        mimeType = previewMedia.mimeType,
                                    )
                                },
                            )
                        }
                    }
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    fun onBodyTextChange(text: String) {
        // For example, a paste that would take the body from 990 to 1010 characters leaves the
        // text unchanged.
        if (text.length <= TEMPLATE_BODY_MAX_LENGTH) {
            _uiState.update { it.copy(bodyText = text) }
        }
    }

    fun attachFromUri(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUploading = true, errorMessage = null) }
            try {
                // A null stream is reported just below; exceptions thrown while reading or
                // uploading are caught at the end.
                val stream = contentResolver.openInputStream(uri)
                if (stream == null) {
                    _uiState.update { it.copy(isUploading = false, errorMessage = "Couldn't read the selected file") }
                    return@launch
                }
                // The whole file is read into memory, and use closes the stream even if reading
                // throws.
                val bytes = stream.use { it.readBytes() }
                // Falls back to a generic MIME type and file name when the provider supplies
                // neither.
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
                val fileName = queryFileName(contentResolver, uri) ?: "attachment"
                when (val result = mediaRepository.upload(fileName, mimeType, bytes)) {
                    is ApiResult.Success -> _uiState.update { it.copy(isUploading = false, attachedMedia = result.data) }
                    is ApiResult.Error -> _uiState.update { it.copy(isUploading = false, errorMessage = result.message) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isUploading = false, errorMessage = e.message ?: "Upload failed") }
            }
        }
    }

    /**
     * Only clears local state; the server's media list changes on the next save, when setMedia
     * receives an empty list.
     */
    fun removeAttachment() {
        _uiState.update { it.copy(attachedMedia = null) }
    }

    /**
     * Reads DISPLAY_NAME from the first row and returns null if the cursor is null, has no rows or
     * lacks that column.
     */
    private fun queryFileName(contentResolver: ContentResolver, uri: Uri): String? {
        var fileName: String? = null
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (cursor.moveToFirst() && nameIndex >= 0) {
                fileName = cursor.getString(nameIndex)
            }
        }
        return fileName
    }

    fun save() {
        // The snapshot is taken before launching, so edits typed while the save runs are not part
        // of this save.
        val current = _uiState.value
        viewModelScope.launch {
            // Clearing savedSuccessfully keeps an earlier success from showing while this save runs.
            _uiState.update { it.copy(isSaving = true, errorMessage = null, savedSuccessfully = false) }

            // A null code means nothing was loaded or saved yet, so the template is created;
            // otherwise it is updated, both times under the same fixed name.
            val saved = when (val result = if (current.templateCode == null) {
                templateRepository.create(name = "Default Template", bodyText = current.bodyText)
            } else {
                templateRepository.update(current.templateCode, name = "Default Template", bodyText = current.bodyText)
            }) {
                is ApiResult.Success -> result.data
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSaving = false, errorMessage = result.message) }
                    return@launch
                }
            }

            // Holds at most one id; with no attachment the list is empty, which clears the
            // template's media.
            val mediaIds = listOfNotNull(current.attachedMedia?.mediaId)
            when (val result = templateRepository.setMedia(saved.templateCode, mediaIds)) {
                is ApiResult.Success -> {}
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSaving = false, errorMessage = result.message) }
                    return@launch
                }
            }

            // setDefault is called only when the saved template is not already the default, and
            // its result is not checked before success is reported.
            if (!saved.isDefault) {
                templateRepository.setDefault(saved.templateCode)
            }

            // Storing the returned code makes the next save update this template instead of
            // creating another.
            _uiState.update { it.copy(isSaving = false, savedSuccessfully = true, templateCode = saved.templateCode) }
        }
    }
}
