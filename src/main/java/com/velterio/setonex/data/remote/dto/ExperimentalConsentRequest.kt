/*
 * Serializable payload holding only a terms version, keyed terms_version in JSON.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExperimentalConsentRequest(
    @SerialName("terms_version") val termsVersion: String,
)
