/*
 * Declares the Retrofit contract for the Setonex backend: each suspend method is one HTTP call on
 * a relative path (no leading slash) resolved against the client's base URL, sending request DTOs
 * as bodies and decoding replies into DTOs. Methods cover sign-in and signup, the WhatsApp
 * session, templates and their media, CRM lead sync, settings, lead candidates, call events,
 * follow-ups and diagnostics. Signup runs in steps: signup and resendSignupOtp return a start
 * response, while verifySignupOtp, like login and connectCrm, yields a LoginResponse. Each call
 * must run in a coroutine, and a non-2xx reply is thrown as an HttpException rather than returned.
 */
package com.velterio.setonex.data.remote

import com.velterio.setonex.data.remote.dto.AutomationSettingResponse
import com.velterio.setonex.data.remote.dto.AutomationSettingUpdateRequest
import com.velterio.setonex.data.remote.dto.CallEventCreateRequest
import com.velterio.setonex.data.remote.dto.CallEventItem
import com.velterio.setonex.data.remote.dto.CallEventListResponse
import com.velterio.setonex.data.remote.dto.ConnectCrmRequest
import com.velterio.setonex.data.remote.dto.ConvertLeadRequest
import com.velterio.setonex.data.remote.dto.ConvertLeadResponse
import com.velterio.setonex.data.remote.dto.CrmLeadSyncSetting
import com.velterio.setonex.data.remote.dto.CrmLeadSyncUpdateRequest
import com.velterio.setonex.data.remote.dto.DashboardResponse
import com.velterio.setonex.data.remote.dto.DiagnosticLogCreateRequest
import com.velterio.setonex.data.remote.dto.DiagnosticLogEntry
import com.velterio.setonex.data.remote.dto.ExperimentalConsentRequest
import com.velterio.setonex.data.remote.dto.ExperimentalConsentStatus
import com.velterio.setonex.data.remote.dto.LeadCandidateItem
import com.velterio.setonex.data.remote.dto.LeadCandidateListResponse
import com.velterio.setonex.data.remote.dto.LoginRequest
import com.velterio.setonex.data.remote.dto.LoginResponse
import com.velterio.setonex.data.remote.dto.MeResponse
import com.velterio.setonex.data.remote.dto.MediaResponse
import com.velterio.setonex.data.remote.dto.PartnerStatusResponse
import com.velterio.setonex.data.remote.dto.PendingFollowupItem
import com.velterio.setonex.data.remote.dto.SendTestMessageRequest
import com.velterio.setonex.data.remote.dto.SendTestMessageResponse
import com.velterio.setonex.data.remote.dto.SignupOtpResendRequest
import com.velterio.setonex.data.remote.dto.SignupOtpVerifyRequest
import com.velterio.setonex.data.remote.dto.SignupRequest
import com.velterio.setonex.data.remote.dto.SignupStartResponse
import com.velterio.setonex.data.remote.dto.TemplateCreateRequest
import com.velterio.setonex.data.remote.dto.TemplatePreviewResponse
import com.velterio.setonex.data.remote.dto.TemplateResponse
import com.velterio.setonex.data.remote.dto.TemplateSetMediaRequest
import com.velterio.setonex.data.remote.dto.WhatsappQrResponse
import com.velterio.setonex.data.remote.dto.WhatsappSessionResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface SetonexApi {

    @POST("setonex/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("setonex/auth/signup")
    suspend fun signup(@Body request: SignupRequest): SignupStartResponse

    @POST("setonex/auth/signup/verify-otp")
    suspend fun verifySignupOtp(@Body request: SignupOtpVerifyRequest): LoginResponse

    @POST("setonex/auth/signup/resend-otp")
    suspend fun resendSignupOtp(@Body request: SignupOtpResendRequest): SignupStartResponse

    @POST("setonex/auth/connect-crm")
    suspend fun connectCrm(@Body request: ConnectCrmRequest): LoginResponse

    @GET("setonex/auth/me")
    suspend fun me(): MeResponse

    /**
     * Kotlin applies the default at the call site, so omitting force still sends force=false, with
     * Retrofit writing the Boolean as the text true or false.
     */
    @POST("setonex/whatsapp/session/start")
    suspend fun startWhatsappSession(
        @Query("force") force: Boolean = false,
    ): WhatsappSessionResponse

    @POST("setonex/whatsapp/session/disconnect")
    suspend fun disconnectWhatsapp(): WhatsappSessionResponse

    @GET("setonex/whatsapp/session/status")
    suspend fun getWhatsappStatus(): WhatsappSessionResponse

    @GET("setonex/whatsapp/session/qr")
    suspend fun getWhatsappQr(): WhatsappQrResponse

    @GET("setonex/templates")
    suspend fun listTemplates(): List<TemplateResponse>

    @POST("setonex/templates")
    suspend fun createTemplate(@Body request: TemplateCreateRequest): TemplateResponse

    /**
     * A template's code is the path key for every template call; Retrofit URL-encodes it, so a
     * code containing slashes or spaces stays one path segment. Update takes the same request type
     * as create.
     */
    @PUT("setonex/templates/{code}")
    suspend fun updateTemplate(
        @Path("code") code: String,
        @Body request: TemplateCreateRequest,
    ): TemplateResponse

    /**
     * With a Unit result any reply body is dropped, and success means only that no exception was
     * thrown; deleteMedia and pushDiagnosticLog behave the same way.
     */
    @DELETE("setonex/templates/{code}")
    suspend fun deleteTemplate(@Path("code") code: String)

    @POST("setonex/templates/{code}/set-default")
    suspend fun setDefaultTemplate(@Path("code") code: String): TemplateResponse

    @GET("setonex/templates/{code}/preview")
    suspend fun getTemplatePreview(@Path("code") code: String): TemplatePreviewResponse

    @GET("setonex/crm-leads/setting")
    suspend fun getCrmLeadSyncSetting(): CrmLeadSyncSetting

    @PUT("setonex/crm-leads/setting")
    suspend fun updateCrmLeadSyncSetting(
        @Body request: CrmLeadSyncUpdateRequest,
    ): CrmLeadSyncSetting

    @GET("setonex/settings/dashboard")
    suspend fun getDashboard(): DashboardResponse

    @GET("setonex/settings/automation")
    suspend fun getAutomationSetting(): AutomationSettingResponse

    @PUT("setonex/settings/automation")
    suspend fun updateAutomationSetting(
        @Body request: AutomationSettingUpdateRequest,
    ): AutomationSettingResponse

    @GET("setonex/settings/experimental-consent")
    suspend fun getExperimentalConsent(): ExperimentalConsentStatus

    /**
     * Posts to the same path as the consent status read, but replies with the automation settings
     * rather than a consent status.
     */
    @POST("setonex/settings/experimental-consent")
    suspend fun acceptExperimentalConsent(
        @Body request: ExperimentalConsentRequest,
    ): AutomationSettingResponse

    @POST("setonex/settings/partner/become")
    suspend fun becomePartner(): PartnerStatusResponse

    // Media library
    @GET("setonex/media")
    suspend fun listMedia(@Query("media_type") mediaType: String? = null): List<MediaResponse>

    /**
     * In listMedia above, a null mediaType leaves media_type out of the URL entirely. The Part
     * here needs no name because a MultipartBody.Part carries its own form-data name, file name
     * and content type, which the caller must build.
     */
    @Multipart
    @POST("setonex/media")
    suspend fun uploadMedia(@Part file: MultipartBody.Part): MediaResponse

    /**
     * Replies with the same preview type as getTemplatePreview rather than a TemplateResponse.
     */
    @POST("setonex/templates/{code}/media")
    suspend fun setTemplateMedia(
        @Path("code") code: String,
        @Body request: TemplateSetMediaRequest,
    ): TemplatePreviewResponse

    @DELETE("setonex/media/{code}")
    suspend fun deleteMedia(@Path("code") code: String)

    /**
     * Offset paging with status, limit and offset always sent: the defaults fetch the first 100
     * pending candidates, and with limit 100 the second page is offset 100 and the third offset
     * 200.
     */
    @GET("setonex/leads/candidates")
    suspend fun listLeadCandidates(
        @Query("status") status: String = "pending",
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0,
    ): LeadCandidateListResponse

    /**
     * Candidates are addressed by a Long id; convert takes a request body, while exclude needs
     * only the id and returns the candidate item.
     */
    @POST("setonex/leads/candidates/{leadCandidateId}/convert")
    suspend fun convertLeadCandidate(
        @Path("leadCandidateId") leadCandidateId: Long,
        @Body request: ConvertLeadRequest,
    ): ConvertLeadResponse

    @POST("setonex/leads/candidates/{leadCandidateId}/exclude")
    suspend fun excludeLeadCandidate(
        @Path("leadCandidateId") leadCandidateId: Long,
    ): LeadCandidateItem

    /**
     * listCallEvents pages with the same limit and offset scheme as lead candidates but has no
     * status filter.
     */
    @POST("setonex/calls/events")
    suspend fun createCallEvent(@Body request: CallEventCreateRequest): CallEventItem

    @GET("setonex/calls/events")
    suspend fun listCallEvents(
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0,
    ): CallEventListResponse

    /**
     * Keyed by the lead candidate id, the same Long used by convert and exclude, and sends no
     * body.
     */
    @POST("setonex/followups/{leadCandidateId}/dispatch")
    suspend fun dispatchFollowup(
        @Path("leadCandidateId") leadCandidateId: Long,
    ): PendingFollowupItem

    @POST("setonex/templates/{code}/send-test")
    suspend fun sendTestMessage(
        @Path("code") code: String,
        @Body request: SendTestMessageRequest,
    ): SendTestMessageResponse

    // Diagnostics log
    @POST("setonex/diagnostics/log")
    suspend fun pushDiagnosticLog(@Body request: DiagnosticLogCreateRequest)

    /**
     * Defaults to 200 entries and takes no offset, so the reply is one bare list with no paging
     * beyond the limit.
     */
    @GET("setonex/diagnostics/log")
    suspend fun getDiagnosticsLog(
        @Query("limit") limit: Int = 200,
    ): List<DiagnosticLogEntry>
}
