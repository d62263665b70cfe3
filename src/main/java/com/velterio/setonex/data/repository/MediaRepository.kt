/*
 * Lists, uploads and deletes media through SetonexApi, wrapping each call in apiCall to return an
 * ApiResult. Upload is the only method that shapes data itself, building a multipart part from raw
 * bytes.
 */
package com.velterio.setonex.data.repository

import com.velterio.setonex.data.remote.ApiResult
import com.velterio.setonex.data.remote.SetonexApi
import com.velterio.setonex.data.remote.apiCall
import com.velterio.setonex.data.remote.dto.MediaResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MediaRepository @Inject constructor(
    private val api: SetonexApi,
) {
    /**
     * A null mediaType is passed straight to the API call.
     */
    suspend fun list(mediaType: String? = null): ApiResult<List<MediaResponse>> = apiCall { api.listMedia(mediaType) }

    suspend fun upload(fileName: String, mimeType: String, bytes: ByteArray): ApiResult<MediaResponse> = apiCall {
        // A blank mimeType falls back to application/octet-stream. A string that cannot be parsed
        // yields a null media type, so the body is sent without one.
        val body = bytes.toRequestBody(mimeType.ifBlank { "application/octet-stream" }.toMediaTypeOrNull())
        // The part is sent under the form field name "file", carrying fileName as its filename.
        val part = MultipartBody.Part.createFormData("file", fileName, body)
        api.uploadMedia(part)
    }

    suspend fun delete(code: String): ApiResult<Unit> = apiCall { api.deleteMedia(code) }
}
