/*
 * Records a toggle waiting for confirmation: its section and requested value.
 */
package com.velterio.setonex.ui.leads

data class PendingCrmLeadToggle(
    val section: CrmLeadSection,
    val newValue: Boolean
)
