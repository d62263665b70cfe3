/*
 * Serializable sign-up body where fullName and mobileNo are written as full_name and mobile_no,
 * and the other keys match their property names.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignupRequest(
    @SerialName("full_name")
    val fullName: String,
    val username: String,
    val email: String,
    @SerialName("mobile_no")
    val mobileNo: String,
    val password: String
)
