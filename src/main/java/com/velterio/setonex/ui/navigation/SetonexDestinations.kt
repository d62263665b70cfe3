/*
 * Defines the navigation route strings for each screen, plus builders that fill the routes
 * containing placeholders. Each pattern with {name} arguments has a matching function that
 * produces a concrete route, so both must keep the same segment order and query key.
 */
package com.velterio.setonex.ui.navigation

import java.net.URLEncoder

object SetonexDestinations {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val SIGNUP = "signup"
    const val DASHBOARD = "dashboard"
    const val MEDIA_LIBRARY = "media_library"
    const val TEMPLATE_EDITOR = "template_editor"
    const val PREVIEW_MESSAGE = "preview_message/{templateCode}"
    const val CRM_LEAD = "crm_lead"
    const val COOLDOWN_SETTINGS = "cooldown_settings"
    const val CONNECT_CRM = "connect_crm"
    const val WHATSAPP_CONNECT = "whatsapp_connect?force={force}"
    const val WHATSAPP_CONNECTED = "whatsapp_connected"
    const val MOBILE_VERIFICATION = "mobile_verification/{reference}/{mobileNo}"

    const val SETONEX_LEAD = "setonex_lead"
    const val EXPERIMENTAL_CONSENT = "experimental_consent"
    const val EXPERIMENTAL_AUTO_SEND = "experimental_auto_send"

    /**
     * The code is inserted as-is, so a '/' in it would create an extra path segment; for example,
     * "T1" gives "preview_message/T1".
     */
    fun previewMessage(templateCode: String): String = "preview_message/$templateCode"
    /**
     * The force value is always written out, so whatsappConnect() yields
     * "whatsapp_connect?force=false".
     */
    fun whatsappConnect(force: Boolean = false): String = "whatsapp_connect?force=$force"
    fun mobileVerification(reference: String, mobileNo: String): String {
        // Encoded so characters like '/' or '+' stay inside the {mobileNo} path segment; for
        // example, "+91" becomes "%2B91". A space becomes "%20", since route decoding keeps '+'.
        val encoded = URLEncoder.encode(mobileNo, "UTF-8").replace("+", "%20")
        return "mobile_verification/$reference/$encoded"
    }
}
