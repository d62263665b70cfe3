package com.velterio.setonex.ui.media

// Default content type for list items: every item maps to null.
object MediaItemDefaultContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
