/*
 * Keeps the media list for the current filter and handles uploads and deletes through
 * MediaRepository. load() runs on creation and after any filter change or successful upload, and
 * each time it reads the filter that is in state when it runs. An upload reads the whole file from
 * a content Uri, works out a MIME type and a display name, and sends them. A delete removes the
 * item locally instead of reloading the list.
 */
package com.velterio.setonex.ui.media

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.dto.MediaResponse
import com.velterio.setonex.data.repository.MediaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * filter is the media type sent to the server; null lists every type.
 */
data class MediaUiState(
    val filter: String? = null,
    val items: List<MediaResponse> = emptyList(),
    val isLoading: Boolean = true,
    val isUploading: Boolean = false,
    val errorMessage: String? = null,
)

@HiltViewModel
class MediaViewModel @Inject constructor(
    private val mediaRepository: MediaRepository,
) : ViewModel() {

    /**
     * isLoading starts true, so the screen shows loading before the first load() has finished.
     */
    private val _uiState = MutableStateFlow(MediaUiState())
    val uiState: StateFlow<MediaUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // The filter is read inside the coroutine, so setFilter must update the state before
            // it calls load().
            when (val result = mediaRepository.list(_uiState.value.filter)) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, items = result.data) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
        }
    }

    /**
     * Passing null clears the filter, so every type is listed.
     */
    fun setFilter(type: String?) {
        _uiState.update { it.copy(filter = type) }
        load()
    }

    fun uploadFromUri(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUploading = true, errorMessage = null) }
            try {
                // readBytes loads the entire file into memory; if openInputStream returns null,
                // the error below is shown.
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                if (bytes == null) {
                    _uiState.update { it.copy(isUploading = false, errorMessage = "Couldn't read the selected file") }
                    return@launch
                }
                // If the resolver cannot tell the type, a generic binary type is used.
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
                // The name comes from the DISPLAY_NAME column; it falls back to 'attachment' if
                // the query returns null, the cursor is empty or the column is missing.
                val fileName = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (cursor.moveToFirst() && nameIndex >= 0) cursor.getString(nameIndex) else null
                } ?: "attachment"
                when (val result = mediaRepository.upload(fileName, mimeType, bytes)) {
                    is ApiResult.Success -> {
                        // A successful upload clears the flag and reloads the list rather than
                        // inserting the new item locally.
                        _uiState.update { it.copy(isUploading = false) }
                        load()
                    }
                    is ApiResult.Error -> _uiState.update { it.copy(isUploading = false, errorMessage = result.message) }
                }
            } catch (e: Exception) {
                // Any exception while reading or querying, for example a SecurityException for a
                // Uri the app may no longer read, clears isUploading and shows its message, or
                // 'Upload failed' if it has none.
                _uiState.update { it.copy(isUploading = false, errorMessage = e.message ?: "Upload failed") }
            }
        }
    }

    fun delete(code: String) {
        viewModelScope.launch {
            // On success, only the item with this mediaCode is dropped from the local list and no
            // reload follows; on failure, the list stays as it was.
            when (val result = mediaRepository.delete(code)) {
                is ApiResult.Success -> _uiState.update { s -> s.copy(items = s.items.filterNot { it.mediaCode == code }) }
                is ApiResult.Error -> _uiState.update { it.copy(errorMessage = result.message) }
            }
        }
    }
}
