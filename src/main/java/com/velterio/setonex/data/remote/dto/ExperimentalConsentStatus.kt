package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The terms version the server currently asks the user to accept.
 */
@Serializable
data class ExperimentalConsentStatus(
    @SerialName("current_terms_version") val currentTermsVersion: String,
)
