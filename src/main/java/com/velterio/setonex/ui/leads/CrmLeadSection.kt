/*
 * Identifies which of the two CRM lead settings an update targets.
 */
package com.velterio.setonex.ui.leads

enum class CrmLeadSection {
    LEAD_CONVERSION,
    WELCOME_MESSAGE
}
