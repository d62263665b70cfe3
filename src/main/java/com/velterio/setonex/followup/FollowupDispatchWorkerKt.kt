package com.velterio.setonex.followup

/**
 * This is read from WorkManager input data, not from Intent extras.
 */
const val KEY_LEAD_CANDIDATE_ID = "lead_candidate_id"
