/*
 * Shared helpers that let the lead tests set up server state directly over HTTP with the test
 * account's token. This way a test can create call events, link a CRM account or change CRM flags
 * without driving any screen. call returns parsed JSON for any method, and field reads one
 * primitive from it as text. openFromDrawer is the only helper that touches the UI.
 */
package com.velterio.setonex.leads

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.velterio.setonex.AppRule
import com.velterio.setonex.R
import com.velterio.setonex.WAIT
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Calls the stand-in directly, signed in as the test's account, with any method (AppRule.post only posts). */
fun AppRule.call(method: String, path: String, json: String? = null): JsonElement = Json.parseToJsonElement(
    OkHttpClient().newCall(
        Request.Builder().url(app.getString(R.string.api_base_url) + path)
            .method(method, json?.toRequestBody("application/json".toMediaType()))
            .header("Authorization", "Bearer ${token()}").build()
    ).execute().use { it.body!!.string() }
)

/** A call captured on another device of the user; returns its lead candidate id. */
fun AppRule.callEvent(phone: String, contact: String): Long =
    post("setonex/calls/events", """{"phone_number":"$phone","contact_name":"$contact","call_direction":"incoming"}""", token())
        .getValue("lead_candidate_id").jsonPrimitive.long

/** Links the stand-in CRM's account to the session, as the Connect CRM screen does. */
fun AppRule.connectCrm() {
    // The account must exist on the CRM side first, or the connect request below cannot succeed.
    stubs.SetonexStub.addCrmAccount("riya@crm.example", "crmpass")
    // Sends the same request as the connect screen, using the test account's token.
    post("setonex/auth/connect-crm", """{"crm_email":"riya@crm.example","crm_password":"crmpass"}""", token())
}

/**
 * Sets both CRM flags in one PUT, with the Kotlin booleans written unquoted into the JSON.
 */
fun AppRule.crmSetting(isEnabled: Boolean, conversion: Boolean) =
    call("PUT", "setonex/crm-leads/setting", """{"is_enabled":$isEnabled,"lead_conversion_enabled":$conversion}""")

/** Waits for the dashboard, then opens [item] from its drawer. */
fun ComposeTestRule.openFromDrawer(item: String) {
    // The Menu icon appearing shows the dashboard is up, and clicking before then would find no
    // node.
    waitUntil(WAIT) { onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("Menu").performClick()
    onNodeWithText(item).performClick()
}

/**
 * Throws if the key is missing or its value is not a primitive. Numbers and booleans come back as
 * text, so 42 is returned as "42".
 */
fun JsonElement.field(name: String) = jsonObject.getValue(name).jsonPrimitive.content
