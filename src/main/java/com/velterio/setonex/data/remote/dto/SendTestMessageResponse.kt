/*
 * Kotlinx serialization maps an object with one required boolean field, accepted.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendTestMessageResponse(
    val accepted: Boolean,
)
