/*
 * Serializable request body pairing required reference and otp strings, with no defaults.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignupOtpVerifyRequest(
    val reference: String,
    val otp: String,
)
