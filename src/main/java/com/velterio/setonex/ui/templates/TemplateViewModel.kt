package com.velterio.setonex.ui.templates

/**
 * Limit for bodyText; being const, it is inlined into every caller.
 */
const val TEMPLATE_BODY_MAX_LENGTH = 1000
