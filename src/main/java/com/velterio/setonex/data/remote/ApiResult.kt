/*
 * Wraps server calls in a success-or-error value, so callers branch on ApiResult instead of
 * catching exceptions. apiCall runs the Retrofit call and maps each kind of failure to Error, and
 * serverMessage pulls a readable message out of an HTTP error body.
 */
package com.velterio.setonex.data.remote

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()

    /**
     * code is the HTTP status for a non-2xx reply, null for a network or parse failure.
     */
    data class Error(val message: String, val code: Int? = null) : ApiResult<Nothing>()
}

/**
 * Runs one API call. A non-2xx reply becomes Error with the server's message and status code; a
 * network or parse failure becomes Error with a readable message. Cancellation is not caught.
 */
suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> =
    try {
        // Only the three failure kinds caught below become Error; any other exception propagates
        // out of apiCall.
        ApiResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: HttpException) {
        ApiResult.Error(serverMessage(e), e.code())
    } catch (e: IOException) {
        ApiResult.Error("Could not reach the server: ${e.message ?: e.javaClass.simpleName}")
    } catch (e: SerializationException) {
        ApiResult.Error("Unexpected response from the server")
    }

/**
 * The error body's "detail" or "message" string when it has one, else the HTTP status message.
 * Retrofit buffers error bodies, so reading it here does no network I/O.
 */
private fun serverMessage(e: HttpException): String {
    val body = try {
        e.response()?.errorBody()?.string()
    } catch (ignored: IOException) {
        null
    }
    val fromBody = body?.let {
        try {
            // A body that is valid JSON but not an object, such as an array, gives null here and
            // falls back to the status message.
            val json = Json.parseToJsonElement(it) as? JsonObject
            // detail is tried before message: {"detail":"Invalid credentials"} yields that string,
            // while a non-string detail such as a list is skipped and message is tried next.
            listOf("detail", "message").firstNotNullOfOrNull { key ->
                (json?.get(key) as? JsonPrimitive)?.takeIf { p -> p.isString }?.content
            }
        } catch (ignored: SerializationException) {
            null
        }
    }
    // With no usable body the HTTP reason phrase is used, and if that is blank as well, a text
    // such as "HTTP 404".
    return fromBody ?: e.message().ifBlank { "HTTP ${e.code()}" }
}
