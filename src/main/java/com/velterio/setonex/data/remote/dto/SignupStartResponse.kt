/*
 * Decodes a JSON reply holding a reference string and an expires_in_minutes integer read into
 * expiresInMinutes.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignupStartResponse(
    val reference: String,
    @SerialName("expires_in_minutes")
    val expiresInMinutes: Int
)
