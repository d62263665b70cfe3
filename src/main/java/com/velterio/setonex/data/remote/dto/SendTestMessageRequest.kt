/*
 * Request body with a single phone_number field, serialized as JSON.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendTestMessageRequest(
    @SerialName("phone_number") val phoneNumber: String
)
