package com.velterio.setonex.followup

/**
 * This is an Intent extra key, separate from the WorkManager input key that has the same text.
 */
const val EXTRA_LEAD_CANDIDATE_ID = "lead_candidate_id"

const val EXTRA_PHONE_NUMBER = "phone_number"

const val EXTRA_MESSAGE_TEXT = "message_text"

const val EXTRA_TARGET_PACKAGE = "target_package"
