package com.velterio.setonex.followup

/**
 * Changing this id creates a new channel, and the user's settings on the old channel are not
 * carried over.
 */
const val FOLLOWUP_NOTIFICATION_CHANNEL_ID = "setonex_followups"
