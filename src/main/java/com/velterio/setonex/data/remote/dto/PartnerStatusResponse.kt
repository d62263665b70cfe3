/*
 * Maps the API's partner status JSON onto an owner user id and a partner flag.
 */
package com.velterio.setonex.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PartnerStatusResponse(
    @SerialName("owner_user_id") val ownerUserId: Long,
    @SerialName("is_partner") val isPartner: Boolean,
)
