/*
 * Lead conversion request body whose optional comment defaults to null.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConvertLeadRequest(
    val comment: String? = null,
)
