/*
 * Serializes CRM login credentials into a request body with the snake_case keys crm_email and
 * crm_password.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectCrmRequest(
    @SerialName("crm_email") val crmEmail: String,
    @SerialName("crm_password") val crmPassword: String,
)
