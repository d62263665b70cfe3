/*
 * Serializable request body carrying a single required string field named reference.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignupOtpResendRequest(
    val reference: String,
)
