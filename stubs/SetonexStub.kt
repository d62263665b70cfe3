/*
 * SetonexStub -- a stand-in for the two servers the app talks to, which can't be had here:
 *  - the app's backend API: every call of SetonexApi, under /setonex/... (base URL http://127.0.0.1:18080/);
 *  - the log-monitor server that TSSLogMonitor posts to: /log-monitor/identify and /log-monitor/events
 *    (what arrives is kept, see logMonitorEvents, and printed).
 * It keeps real state in memory (accounts, sessions, WhatsApp session, templates, media, settings, calls,
 * lead candidates, diagnostics) and computes every answer from it. Errors come as {"detail": "..."}.
 * The OTP of a sign-up is printed on the console as the SMS a user would get. Control paths under /stub/:
 *  POST /stub/whatsapp/scan   plays the phone scanning the QR (body {"email": ...} or ?email=..., else the
 *                             only session waiting for a scan)
 *  GET  /stub/media/{code}    serves an uploaded file's bytes (each media item's storage_path points here)
 *
 * Start it from the project (it is compiled as a test source):
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
 *   java -cp target/test-classes:target/classes:$(cat target/test.cp) stubs.SetonexStub --port 18080 \
 *     --account 'Asha Rao,asha,asha@example.com,+919800000001,secret123' --crm-account 'asha@crm.example,crmpass'
 * Options: --port N, --account "Full Name,username,email,mobile,password" (repeatable),
 * --crm-account "email,password" (repeatable). In tests: SetonexStub.start(); reset(); addAccount(...); ...
 */
package stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

object SetonexStub {
    private const val DEFAULT_PORT = 18080
    private const val TERMS_VERSION = "2025-01"
    private const val OTP_MINUTES = 10
    private const val QR_SECONDS = 60L
    private val DIRECTIONS = setOf("incoming", "outgoing", "missed")

    // ---- state, all guarded by lock ----
    private val lock = Any()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var port = DEFAULT_PORT
    private var seq = 0L
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val signups = mutableMapOf<String, Signup>()
    private val otps = mutableMapOf<String, String>()
    private val crmAccounts = mutableMapOf<String, CrmAccount>() // by lower-cased email
    private val monitorEvents = mutableListOf<String>()
    private var failDispatches = 0

    private class User(
        val id: Long, val fullName: String, val username: String, val email: String, val mobileNo: String,
        val password: String,
    ) {
        var crm: CrmAccount? = null
        var isPartner = false
        var automationEnabled = false
        var enabledIncoming = true
        var enabledOutgoing = true
        var enabledMissed = true
        var cooldownHours = 24.0
        var consentVersion: String? = null
        var consentAt: Instant? = null
        var crmLeadEnabled = false
        var leadConversionEnabled = false
        var wa: WaSession? = null
        val templates = mutableListOf<Template>()
        val media = mutableListOf<Media>()
        val calls = mutableListOf<CallRec>()
        val diag = mutableListOf<Diag>()
    }

    private class Signup(
        val ref: String, val fullName: String, val username: String, val email: String, val mobileNo: String,
        val password: String,
    ) {
        var otp = ""
        var expiresAt: Instant = Instant.EPOCH
    }

    private class CrmAccount(val email: String, val password: String, val clientId: Long)

    private class WaSession(val id: Long, val code: String) {
        var status = "qr_waiting"
        var qrData: String? = null
        var qrExpiresAt: Instant? = null
        var deviceJid: String? = null
        var pushName: String? = null
        var lastSyncedAt: Instant? = null
        var connectedAt: Instant? = null
        var disconnectedAt: Instant? = null
        var reason: String? = null
    }

    private class Template(val id: Long, val code: String, var name: String, var body: String) {
        var isDefault = false
        var mediaIds = listOf<Long>()
    }

    private class Media(val id: Long, val code: String, val type: String, val name: String, val mime: String, val bytes: ByteArray)

    private class CallRec(
        val id: Long, val phone: String, val contact: String, val direction: String, val duration: Int,
        val calledAtText: String, val calledAt: Instant, val createdAt: Instant, val cooldown: String,
        val sendStatus: String, val sendError: String?, var followUp: String, val message: String?,
    ) {
        var status = "pending"
        var convertedLeadId: Long? = null
        var comment: String? = null
        var dispatches = 0
    }

    private class Diag(val id: Long, val source: String, val type: String, val message: String, val at: Instant)

    private class HttpError(val status: Int, message: String) : IllegalStateException(message)

    private class Reply(val status: Int, val body: Any? = null, val type: String = "application/json")

    private class Part(val name: String?, val filename: String?, val type: String?, val bytes: ByteArray)

    private class Req(val method: String, val path: List<String>, val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
        val params = mutableMapOf<String, String>()
        var user: User? = null
        var token = ""
        val u: User get() = user!!
        fun p(name: String) = params.getValue(name)
        fun json(): JsonObject {
            val text = String(body, Charsets.UTF_8)
            if (text.isBlank()) return JsonObject(emptyMap())
            return try {
                Json.parseToJsonElement(text) as? JsonObject
            } catch (e: Exception) {
                null
            } ?: throw HttpError(400, "Expected a JSON object body")
        }
    }

    private class Route(val method: String, val pattern: List<String>, val auth: Boolean, val handler: (Req) -> Any?)

    // ---- in-process API ----

    /** Starts listening on 127.0.0.1:[port]; does nothing when already started. */
    fun start(port: Int = DEFAULT_PORT) {
        synchronized(lock) {
            if (server != null) return
            System.setProperty("java.awt.headless", "true")
            val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "setonex-stub").apply { isDaemon = true } }
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.executor = pool
            s.createContext("/") { handle(it) }
            s.start()
            server = s
            executor = pool
            this.port = s.address.port
            println("[stub] Setonex stand-in backend listening on http://127.0.0.1:${this.port}/")
        }
    }

    fun stop() {
        synchronized(lock) {
            server?.stop(0)
            executor?.shutdownNow()
            server = null
            executor = null
        }
    }

    /** Forgets all state: accounts, sessions, sign-ups, CRM accounts, everything kept per user, log-monitor bodies. */
    fun reset() {
        synchronized(lock) {
            seq = 0
            users.clear(); tokens.clear(); signups.clear(); otps.clear(); crmAccounts.clear(); monitorEvents.clear()
            failDispatches = 0
        }
    }

    fun addAccount(fullName: String, username: String, email: String, mobileNo: String, password: String) {
        synchronized(lock) {
            checkFree(email, username)
            users += User(nextId(), fullName, username, email, mobileNo, password)
        }
    }

    /** An account of the stand-in CRM; connect-crm takes it as crm_email / crm_password. */
    fun addCrmAccount(username: String, password: String) {
        synchronized(lock) { crmAccounts[username.trim().lowercase()] = CrmAccount(username.trim(), password, nextId()) }
    }

    /** The code last "sent" by SMS to [mobileNo], or null. */
    fun lastOtp(mobileNo: String): String? = synchronized(lock) {
        otps[mobileNo] ?: otps.entries.firstOrNull { digits(it.key) == digits(mobileNo) }?.value
    }

    /** Plays the phone scanning the QR, as POST /stub/whatsapp/scan; throws when no session waits for it. */
    fun scanQr(email: String? = null) {
        synchronized(lock) { scan(email) }
    }

    /** The next N follow-up dispatch calls answer 500; each failed call counts it down. */
    var failNextDispatches: Int
        get() = synchronized(lock) { failDispatches }
        set(value) = synchronized(lock) { failDispatches = value }

    /** Bodies received on /log-monitor/identify and /log-monitor/events, in order. */
    val logMonitorEvents: List<String> get() = synchronized(lock) { monitorEvents.toList() }

    @JvmStatic
    fun main(args: Array<String>) {
        var port = DEFAULT_PORT
        val rest = args.iterator()
        fun value(option: String): String =
            if (rest.hasNext()) rest.next() else throw IllegalArgumentException("$option needs a value")
        while (rest.hasNext()) {
            when (val option = rest.next()) {
                "--port" -> port = value(option).toInt()
                "--account" -> value(option).split(',').map { f -> f.trim() }.let { f ->
                    require(f.size == 5) { "--account takes \"Full Name,username,email,mobile,password\"" }
                    addAccount(f[0], f[1], f[2], f[3], f[4])
                }
                "--crm-account" -> value(option).split(',').map { f -> f.trim() }.let { f ->
                    require(f.size == 2) { "--crm-account takes \"email,password\"" }
                    addCrmAccount(f[0], f[1])
                }
                else -> throw IllegalArgumentException("Unknown option $option (use --port, --account, --crm-account)")
            }
        }
        start(port)
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        CountDownLatch(1).await()
    }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = try {
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
            val req = Req(ex.requestMethod.uppercase(), path.trim('/').split('/'), query, ex.requestHeaders, ex.requestBody.readBytes())
            synchronized(lock) { dispatch(req) }
        } catch (e: HttpError) {
            Reply(e.status, j("detail" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, j("detail" to "Stand-in error: $e"))
        }
        try {
            val bytes = when (val b = reply.body) {
                null -> ByteArray(0)
                is ByteArray -> b
                else -> b.toString().toByteArray(Charsets.UTF_8)
            }
            if (bytes.isNotEmpty()) ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
        println("[stub] ${ex.requestMethod} $path -> ${reply.status}")
    }

    private fun dispatch(r: Req): Reply {
        var pathKnown = false
        for (route in routes) {
            val params = match(route.pattern, r.path) ?: continue
            pathKnown = true
            if (route.method != r.method) continue
            r.params.putAll(params)
            if (route.auth) authenticate(r)
            return when (val out = route.handler(r)) {
                is Reply -> out
                is JsonElement -> Reply(200, out)
                else -> Reply(204)
            }
        }
        throw if (pathKnown) HttpError(405, "Method Not Allowed") else HttpError(404, "Not Found")
    }

    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val out = mutableMapOf<String, String>()
        for ((a, b) in pattern.zip(path)) {
            if (a.startsWith("{")) out[a.trim('{', '}')] = b else if (a != b) return null
        }
        return out
    }

    private fun authenticate(r: Req) {
        val header = r.headers.getFirst("Authorization").orEmpty()
        r.token = if (header.startsWith("Bearer ", ignoreCase = true)) header.substring(7).trim() else ""
        r.user = tokens[r.token]
            ?: throw HttpError(401, if (r.token.isEmpty()) "Not authenticated" else "Session expired; log in again")
    }

    private fun open(spec: String, h: (Req) -> Any?) = Route(spec.substringBefore(' '), spec.substringAfter(' ').trim('/').split('/'), false, h)
    private fun authed(spec: String, h: (Req) -> Any?) = Route(spec.substringBefore(' '), spec.substringAfter(' ').trim('/').split('/'), true, h)

    private val routes: List<Route> = listOf(
        // Accounts
        open("POST /setonex/auth/login") { login(it.json()) },
        open("POST /setonex/auth/signup") { signup(it.json()) },
        open("POST /setonex/auth/signup/verify-otp") { verifyOtp(it.json()) },
        open("POST /setonex/auth/signup/resend-otp") { r ->
            sendOtp(signups[r.json().str("reference")] ?: throw HttpError(404, "Sign-up not found; start again"))
        },
        authed("POST /setonex/auth/connect-crm") { connectCrm(it) },
        authed("GET /setonex/auth/me") { meJson(it.u) },
        // WhatsApp session and diagnostics
        authed("POST /setonex/whatsapp/session/start") { startSession(it.u, it.query["force"] == "true") },
        authed("POST /setonex/whatsapp/session/disconnect") { disconnect(it.u) },
        authed("GET /setonex/whatsapp/session/status") { sessionJson(it.u) },
        authed("GET /setonex/whatsapp/session/qr") { r ->
            val s = sessionJson(r.u)
            j("status" to s["status"], "qr_data" to (s["qr_data"] ?: JsonNull), "qr_expires_at" to (s["qr_expires_at"] ?: JsonNull))
        },
        authed("POST /setonex/diagnostics/log") { r ->
            val o = r.json()
            val d = Diag(nextId(), "app", o.str("event_type"), o.str("message"), Instant.now())
            r.u.diag += d
            Reply(201, diagJson(d))
        },
        authed("GET /setonex/diagnostics/log") { r -> JsonArray(r.u.diag.asReversed().take(qInt(r, "limit", 200)).map(::diagJson)) },
        // Templates
        authed("GET /setonex/templates") { r -> JsonArray(r.u.templates.map(::templateJson)) },
        authed("POST /setonex/templates") { r ->
            val (name, body) = templateFields(r.json())
            val t = Template(nextId(), "tpl_" + hex(5), name, body)
            t.isDefault = r.u.templates.none { it.isDefault } // the first template (or one added while none is default)
            r.u.templates += t
            Reply(201, templateJson(t))
        },
        authed("PUT /setonex/templates/{code}") { r ->
            val t = template(r)
            val (name, body) = templateFields(r.json())
            t.apply { this.name = name; this.body = body }
            templateJson(t)
        },
        authed("DELETE /setonex/templates/{code}") { r -> r.u.templates.remove(template(r)); null },
        authed("POST /setonex/templates/{code}/set-default") { r ->
            val t = template(r)
            r.u.templates.forEach { it.isDefault = it === t }
            templateJson(t)
        },
        authed("GET /setonex/templates/{code}/preview") { r -> previewJson(r.u, template(r)) },
        authed("POST /setonex/templates/{code}/media") { r ->
            val t = template(r)
            val ids = (r.json()["media_ids"] as? JsonArray ?: throw HttpError(422, "Field 'media_ids' must be a list"))
                .map { (it as? JsonPrimitive)?.longOrNull ?: throw HttpError(422, "media_ids must hold numbers") }.distinct()
            ids.firstOrNull { id -> r.u.media.none { it.id == id } }?.let { throw HttpError(404, "Media $it not found") }
            t.mediaIds = ids
            previewJson(r.u, t)
        },
        authed("POST /setonex/templates/{code}/send-test") { r -> sendTest(r) },
        // Media
        authed("GET /setonex/media") { r ->
            val type = r.query["media_type"]?.takeIf { it.isNotBlank() }
            JsonArray(r.u.media.filter { type == null || it.type == type }.asReversed().map(::mediaJson))
        },
        authed("POST /setonex/media") { upload(it) },
        authed("DELETE /setonex/media/{code}") { r ->
            val m = r.u.media.firstOrNull { it.code == r.p("code") } ?: throw HttpError(404, "Media ${r.p("code")} not found")
            r.u.media.remove(m)
            r.u.templates.forEach { t -> t.mediaIds = t.mediaIds - m.id }
            null
        },
        // Settings
        authed("GET /setonex/settings/dashboard") { dashboardJson(it.u) },
        authed("GET /setonex/settings/automation") { automationJson(it.u) },
        authed("PUT /setonex/settings/automation") { r ->
            val o = r.json()
            val on = o.bool("is_automation_enabled")
            val inc = o.bool("enabled_incoming")
            val out = o.bool("enabled_outgoing")
            val missed = o.bool("enabled_missed")
            val hours = o.num("cooldown_hours")
            if (hours < 0 || hours > 24 * 365) throw HttpError(422, "cooldown_hours must be between 0 and 8760")
            r.u.apply { automationEnabled = on; enabledIncoming = inc; enabledOutgoing = out; enabledMissed = missed; cooldownHours = hours }
            automationJson(r.u)
        },
        authed("GET /setonex/settings/experimental-consent") { r ->
            j("current_terms_version" to TERMS_VERSION, "accepted" to (r.u.consentVersion == TERMS_VERSION),
                "accepted_version" to r.u.consentVersion, "accepted_at" to r.u.consentAt?.let(::iso))
        },
        authed("POST /setonex/settings/experimental-consent") { r ->
            val version = r.json().str("terms_version")
            if (version != TERMS_VERSION) throw HttpError(409, "Terms version $version is not the current one ($TERMS_VERSION)")
            r.u.apply { consentVersion = version; consentAt = Instant.now(); automationEnabled = true }
            automationJson(r.u)
        },
        authed("POST /setonex/settings/partner/become") { r ->
            r.u.isPartner = true
            j("owner_user_id" to r.u.id, "is_partner" to r.u.isPartner)
        },
        // CRM lead setting
        authed("GET /setonex/crm-leads/setting") { crmSettingJson(it.u) },
        authed("PUT /setonex/crm-leads/setting") { r ->
            crmSettingJson(r.u) // 409 while the CRM isn't connected
            val o = r.json()
            val enabled = o.bool("is_enabled")
            val conversion = o.bool("lead_conversion_enabled")
            r.u.apply { crmLeadEnabled = enabled; leadConversionEnabled = conversion }
            crmSettingJson(r.u)
        },
        // Calls, lead candidates, follow-ups
        authed("POST /setonex/calls/events") { createCall(it) },
        authed("GET /setonex/calls/events") { r ->
            val all = r.u.calls.asReversed()
            j("items" to all.drop(qInt(r, "offset", 0)).take(qInt(r, "limit", 100)).map { callJson(r.u, it) }, "total_count" to all.size.toLong())
        },
        authed("GET /setonex/leads/candidates") { r ->
            val status = r.query["status"]?.takeIf { it.isNotBlank() } ?: "pending"
            val all = r.u.calls.filter { status == "all" || it.status == status }.asReversed()
            j("items" to all.drop(qInt(r, "offset", 0)).take(qInt(r, "limit", 100)).map { candidateJson(r.u, it) },
                "total_count" to all.size.toLong(), "crm_connected" to (r.u.crm != null), "can_convert" to canConvert(r.u))
        },
        authed("POST /setonex/leads/candidates/{id}/convert") { r ->
            val c = candidate(r)
            val comment = r.json().optStr("comment")
            if (r.u.crm == null) throw HttpError(409, "Connect your CRM before converting leads")
            if (!r.u.leadConversionEnabled) throw HttpError(409, "Lead conversion is turned off in CRM Lead settings")
            if (c.status != "pending") throw HttpError(409, "Lead candidate ${c.id} is already ${c.status}")
            c.apply { status = "converted"; convertedLeadId = nextId(); this.comment = comment }
            j("status" to c.status, "lead_id" to c.convertedLeadId)
        },
        authed("POST /setonex/leads/candidates/{id}/exclude") { r ->
            val c = candidate(r)
            if (c.status == "converted") throw HttpError(409, "Lead candidate ${c.id} is already converted")
            c.status = "excluded"
            candidateJson(r.u, c)
        },
        authed("POST /setonex/followups/{id}/dispatch") { r ->
            if (failDispatches > 0) {
                failDispatches--
                throw HttpError(500, "Stand-in failure (failNextDispatches)")
            }
            val c = candidate(r)
            c.apply { dispatches++; followUp = "dispatched" }
            j("lead_candidate_id" to c.id, "phone_number" to c.phone, "contact_name" to c.contact, "call_direction" to c.direction,
                "called_at" to c.calledAtText, "message_text" to messageFor(r.u, c), "follow_up_status" to c.followUp)
        },
        // Log monitor
        open("POST /log-monitor/identify") { monitor("identify", it) },
        open("POST /log-monitor/events") { monitor("events", it) },
        // Stand-in controls
        open("POST /stub/whatsapp/scan") { r -> scan(r.query["email"] ?: r.json().optStr("email")) },
        open("GET /stub/media/{code}") { r ->
            val m = users.flatMap { it.media }.firstOrNull { it.code == r.p("code") } ?: throw HttpError(404, "Media not found")
            Reply(200, m.bytes, m.mime)
        },
    )

    // ---- accounts ----

    private fun login(o: JsonObject): JsonObject {
        val email = o.str("email").trim()
        val password = o.str("password")
        val u = users.firstOrNull { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: throw HttpError(401, "Invalid email or password")
        return loginJson(u, newToken(u))
    }

    private fun signup(o: JsonObject): JsonObject {
        val s = Signup(hex(12), o.str("full_name").trim(), o.str("username").trim(), o.str("email").trim(), o.str("mobile_no").trim(), o.str("password"))
        if (listOf(s.fullName, s.username, s.email, s.mobileNo, s.password).any { it.isBlank() }) throw HttpError(422, "All fields are required")
        if ('@' !in s.email) throw HttpError(422, "Enter a valid email address")
        if (digits(s.mobileNo).length < 7) throw HttpError(422, "Enter a valid mobile number")
        checkFree(s.email, s.username)
        signups[s.ref] = s
        return sendOtp(s)
    }

    private fun sendOtp(s: Signup): JsonObject {
        s.otp = random.nextInt(1_000_000).toString().padStart(6, '0')
        s.expiresAt = Instant.now().plus(Duration.ofMinutes(OTP_MINUTES.toLong()))
        otps[s.mobileNo] = s.otp
        println("[SMS to ${s.mobileNo}] Your code is ${s.otp}")
        return j("reference" to s.ref, "expires_in_minutes" to OTP_MINUTES)
    }

    private fun verifyOtp(o: JsonObject): JsonObject {
        val s = signups[o.str("reference")] ?: throw HttpError(404, "Sign-up not found; start again")
        val otp = o.str("otp").trim()
        if (Instant.now().isAfter(s.expiresAt)) throw HttpError(410, "The code has expired; request a new one")
        if (otp != s.otp) throw HttpError(400, "Incorrect verification code")
        checkFree(s.email, s.username)
        signups.remove(s.ref)
        val u = User(nextId(), s.fullName, s.username, s.email, s.mobileNo, s.password)
        users += u
        return loginJson(u, newToken(u))
    }

    private fun checkFree(email: String, username: String) {
        if (users.any { it.email.equals(email.trim(), ignoreCase = true) }) throw HttpError(409, "An account with this email already exists")
        if (users.any { it.username.equals(username.trim(), ignoreCase = true) }) throw HttpError(409, "This username is taken")
    }

    // Not 401 on wrong credentials: the app treats any 401 as its own session having expired.
    private fun connectCrm(r: Req): JsonObject {
        val o = r.json()
        val email = o.str("crm_email").trim()
        val password = o.str("crm_password")
        val account = crmAccounts[email.lowercase()]?.takeIf { it.password == password }
            ?: throw HttpError(400, "Invalid CRM email or password")
        r.u.crm = account
        return loginJson(r.u, r.token)
    }

    private fun newToken(u: User): String = hex(24).also { tokens[it] = u }

    private fun loginJson(u: User, token: String) = j(
        "access_token" to token, "token_type" to "bearer", "user_id" to u.id, "client_id" to u.crm?.clientId,
        "full_name" to u.fullName, "email" to u.email, "crm_connected" to (u.crm != null),
    )

    private fun meJson(u: User) = j(
        "user_id" to u.id, "full_name" to u.fullName, "username" to u.username, "email" to u.email,
        "mobile_no" to u.mobileNo, "client_id" to u.crm?.clientId, "crm_connected" to (u.crm != null),
    )

    // ---- WhatsApp session ----

    private fun startSession(u: User, force: Boolean): JsonObject {
        val current = u.wa
        if (current != null && !force && current.status in setOf("connected", "qr_waiting")) return sessionJson(u)
        if (current != null && current.status == "connected") {
            current.apply { status = "disconnected"; disconnectedAt = Instant.now(); reason = "Replaced by a new linking session" }
            node(u, "disconnected", "Session ${current.code} (${current.deviceJid}) closed for a new link")
        }
        val s = WaSession(nextId(), "wa_" + hex(6))
        u.wa = s
        node(u, "session_started", "Linking session ${s.code} started" + if (force) " (forced)" else "")
        newQr(u, s)
        return sessionJson(u)
    }

    private fun newQr(u: User, s: WaSession) {
        s.qrData = qrPng(s.code + hex(16))
        s.qrExpiresAt = Instant.now().plusSeconds(QR_SECONDS)
        node(u, "qr_issued", "QR code issued for ${s.code}, valid for $QR_SECONDS s")
    }

    private fun sessionJson(u: User): JsonObject {
        val s = u.wa ?: return j("status" to "not_connected")
        if (s.status == "qr_waiting" && Instant.now().isAfter(s.qrExpiresAt)) newQr(u, s)
        return j(
            "session_id" to s.id, "session_code" to s.code, "status" to s.status, "qr_data" to s.qrData,
            "qr_expires_at" to s.qrExpiresAt?.let(::iso), "device_jid" to s.deviceJid, "device_push_name" to s.pushName,
            "last_synced_at" to s.lastSyncedAt?.let(::iso), "connected_at" to s.connectedAt?.let(::iso),
            "disconnected_at" to s.disconnectedAt?.let(::iso), "disconnect_reason" to s.reason,
        )
    }

    private fun disconnect(u: User): JsonObject {
        val s = u.wa ?: return j("status" to "not_connected")
        if (s.status != "disconnected") {
            s.apply { status = "disconnected"; qrData = null; qrExpiresAt = null; disconnectedAt = Instant.now(); reason = "Disconnected from the app" }
            node(u, "disconnected", "Session ${s.code} disconnected by the user")
        }
        return sessionJson(u)
    }

    private fun scan(email: String?): JsonObject {
        val waiting = users.filter { it.wa?.status == "qr_waiting" }
        val u = if (email != null) {
            users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) } ?: throw HttpError(404, "No account with email $email")
        } else {
            waiting.singleOrNull()
                ?: throw HttpError(409, if (waiting.isEmpty()) "No session is waiting for a scan" else "Several sessions wait for a scan; give the account's email")
        }
        val s = u.wa?.takeIf { it.status == "qr_waiting" } ?: throw HttpError(409, "${u.email} has no session waiting for a scan")
        val now = Instant.now()
        s.apply { status = "connected"; qrData = null; qrExpiresAt = null; disconnectedAt = null; reason = null }
        s.apply { deviceJid = "${digits(u.mobileNo)}@s.whatsapp.net"; pushName = u.fullName; connectedAt = now; lastSyncedAt = now }
        node(u, "qr_scanned", "QR code of ${s.code} scanned by the phone")
        node(u, "connected", "Linked as ${s.deviceJid} (${s.pushName})")
        return sessionJson(u)
    }

    /** A QR-like PNG (finder squares in three corners, modules from a hash of [seed]) as a data URL. */
    private fun qrPng(seed: String): String {
        val n = 25
        val scale = 8
        val quiet = 4
        val size = (n + 2 * quiet) * scale
        val bits = (0..2).flatMap { i -> MessageDigest.getInstance("SHA-256").digest("$seed/$i".toByteArray()).toList() }
        fun finder(x: Int, y: Int): Boolean? {
            for ((ox, oy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) {
                val dx = x - ox
                val dy = y - oy
                if (dx in -1..7 && dy in -1..7) {
                    return dx in 0..6 && dy in 0..6 && (dx == 0 || dx == 6 || dy == 0 || dy == 6 || (dx in 2..4 && dy in 2..4))
                }
            }
            return null
        }
        val img = BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, size, size)
        g.color = Color.BLACK
        for (y in 0 until n) for (x in 0 until n) {
            val i = y * n + x
            if (finder(x, y) ?: (((bits[i / 8].toInt() shr (i % 8)) and 1) == 1)) {
                g.fillRect((x + quiet) * scale, (y + quiet) * scale, scale, scale)
            }
        }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun node(u: User, type: String, message: String) {
        u.diag += Diag(nextId(), "node", type, message, Instant.now())
    }

    private fun diagJson(d: Diag) =
        j("log_id" to d.id, "source" to d.source, "event_type" to d.type, "message" to d.message, "created_at" to iso(d.at))

    // ---- templates and media ----

    private fun template(r: Req): Template =
        r.u.templates.firstOrNull { it.code == r.p("code") } ?: throw HttpError(404, "Template ${r.p("code")} not found")

    private fun templateFields(o: JsonObject): Pair<String, String> {
        val name = o.str("name").trim()
        val body = o.str("body_text")
        if (name.isEmpty()) throw HttpError(422, "name must not be empty")
        if (body.isBlank()) throw HttpError(422, "The message text must not be empty")
        if (body.length > 1000) throw HttpError(422, "The message text is longer than 1000 characters")
        return name to body
    }

    private fun templateJson(t: Template) = j(
        "template_id" to t.id, "template_code" to t.code, "name" to t.name, "body_text" to t.body,
        "is_default" to t.isDefault, "is_active" to true,
    )

    private fun previewJson(u: User, t: Template) = j(
        "template_code" to t.code, "name" to t.name, "body_text" to t.body,
        "media" to t.mediaIds.mapNotNull { id -> u.media.firstOrNull { it.id == id } }.mapIndexed { i, m ->
            j("media_id" to m.id, "media_type" to m.type, "original_name" to m.name, "storage_path" to mediaUrl(m), "mime_type" to m.mime, "sort_order" to i)
        },
    )

    private fun sendTest(r: Req): JsonObject {
        val t = template(r)
        val phone = r.json().str("phone_number").trim()
        if (digits(phone).length < 7) throw HttpError(422, "Enter a valid phone number")
        val wa = r.u.wa?.takeIf { it.status == "connected" }
            ?: throw HttpError(409, "WhatsApp is not connected; link your WhatsApp first")
        wa.lastSyncedAt = Instant.now()
        node(r.u, "test_message_sent", "Test of '${t.name}' sent to $phone with ${t.mediaIds.size} attachment(s)")
        return j("accepted" to true)
    }

    private fun upload(r: Req): Reply {
        val contentType = r.headers.getFirst("Content-Type").orEmpty()
        if (!contentType.startsWith("multipart/form-data", ignoreCase = true)) throw HttpError(415, "Expected multipart/form-data")
        val part = parseMultipart(contentType, r.body).firstOrNull { it.name == "file" } ?: throw HttpError(422, "Form field 'file' is required")
        if (part.bytes.isEmpty()) throw HttpError(422, "The uploaded file is empty")
        val mime = part.type?.substringBefore(';')?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "application/octet-stream"
        val type = when {
            mime.startsWith("image/") -> "image"
            mime.startsWith("video/") -> "video"
            mime.startsWith("audio/") -> "audio"
            mime == "application/pdf" -> "pdf"
            else -> "document"
        }
        val m = Media(nextId(), "med_" + hex(5), type, part.filename?.takeIf { it.isNotBlank() } ?: "upload", mime, part.bytes)
        r.u.media += m
        return Reply(201, mediaJson(m))
    }

    /** Splits a multipart/form-data body at its boundary; bytes are mapped 1:1 through ISO-8859-1 to find the parts. */
    private fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
        if (boundary.isEmpty()) throw HttpError(400, "multipart boundary missing")
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "--$boundary"
        val parts = mutableListOf<Part>()
        var pos = text.indexOf(delimiter)
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length)) {
            val headersStart = text.indexOf("\r\n", pos) + 2
            val headersEnd = text.indexOf("\r\n\r\n", headersStart)
            val next = if (headersEnd < 0) -1 else text.indexOf("\r\n$delimiter", headersEnd + 4)
            if (headersStart < 2 || next < 0) throw HttpError(400, "Malformed multipart body")
            val headers = text.substring(headersStart, headersEnd).split("\r\n")
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':', "").trim() }
            val disposition = headers["content-disposition"].orEmpty()
            fun param(key: String) = Regex("(?:^|;)\\s*$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
            parts += Part(param("name"), param("filename"), headers["content-type"], body.copyOfRange(headersEnd + 4, next))
            pos = next + 2
        }
        return parts
    }

    private fun mediaUrl(m: Media) = "http://127.0.0.1:$port/stub/media/${m.code}"

    private fun mediaJson(m: Media) = j(
        "media_id" to m.id, "media_code" to m.code, "media_type" to m.type, "original_name" to m.name,
        "storage_path" to mediaUrl(m), "size_bytes" to m.bytes.size.toLong(), "mime_type" to m.mime,
    )

    // ---- settings ----

    private fun automationJson(u: User) = j(
        "is_automation_enabled" to u.automationEnabled, "enabled_incoming" to u.enabledIncoming,
        "enabled_outgoing" to u.enabledOutgoing, "enabled_missed" to u.enabledMissed, "cooldown_hours" to u.cooldownHours,
    )

    private fun dashboardJson(u: User) = j(
        "whatsapp_status" to (u.wa?.status ?: "not_connected"), "whatsapp_last_synced_at" to u.wa?.lastSyncedAt?.let(::iso),
        "experimental_auto_send_enabled" to u.automationEnabled, "cooldown_hours" to u.cooldownHours,
        "template_count" to u.templates.size, "media_count" to u.media.size, "is_partner" to u.isPartner,
        "crm_connected" to (u.crm != null),
    )

    private fun crmSettingJson(u: User): JsonObject {
        if (u.crm == null) throw HttpError(409, "CRM is not connected; connect your CRM first")
        return j("owner_user_id" to u.id, "is_enabled" to u.crmLeadEnabled, "lead_conversion_enabled" to u.leadConversionEnabled)
    }

    private fun canConvert(u: User) = u.crm != null && u.leadConversionEnabled

    // ---- calls, candidates, follow-ups ----

    /**
     * A follow-up is due when follow-ups for the call's direction are on and no earlier call from the same
     * number falls within the cooldown. With automation on, a linked WhatsApp and a default template it is
     * sent at once ("sent"); otherwise it waits for the user ("pending", with the default template's text).
     */
    private fun createCall(r: Req): Reply {
        val u = r.u
        val o = r.json()
        val phone = o.str("phone_number").trim()
        if (phone.isEmpty()) throw HttpError(422, "phone_number must not be empty")
        val direction = o.str("call_direction").trim().lowercase()
        if (direction !in DIRECTIONS) throw HttpError(422, "call_direction must be incoming, outgoing or missed")
        val duration = o.optInt("call_duration_sec") ?: 0
        if (duration < 0) throw HttpError(422, "call_duration_sec must not be negative")
        val calledText = o.optStr("called_at") ?: iso(Instant.now())
        val calledAt = try {
            OffsetDateTime.parse(calledText).toInstant()
        } catch (e: Exception) {
            throw HttpError(422, "called_at must be an ISO-8601 time with an offset")
        }
        val window = Duration.ofSeconds((u.cooldownHours * 3600).toLong())
        val earlier = u.calls.filter {
            digits(it.phone).takeLast(10) == digits(phone).takeLast(10) && !it.calledAt.isAfter(calledAt) && Duration.between(it.calledAt, calledAt) < window
        }
        val directionOn = when (direction) {
            "incoming" -> u.enabledIncoming
            "outgoing" -> u.enabledOutgoing
            else -> u.enabledMissed
        }
        val template = u.templates.firstOrNull { it.isDefault }
        val wa = u.wa?.takeIf { it.status == "connected" }
        var send = "skipped"
        var followUp = "skipped"
        var sendError: String? = null
        var text: String? = null
        when {
            !directionOn -> sendError = "Follow-ups after $direction calls are turned off"
            earlier.isNotEmpty() -> sendError = "Cooldown: ${earlier.size} earlier call(s) from this number within ${u.cooldownHours} h"
            u.automationEnabled && wa != null && template != null -> {
                send = "sent"
                followUp = "sent"
                text = template.body
                wa.lastSyncedAt = Instant.now()
                node(u, "message_sent", "Follow-up '${template.name}' sent to $phone")
            }
            else -> {
                send = "not_sent"
                followUp = "pending"
                text = template?.body
                if (u.automationEnabled) {
                    send = "failed"
                    sendError = if (wa == null) "WhatsApp is not connected" else "No default template"
                    node(u, "send_failed", "Auto-send to $phone failed: $sendError")
                }
            }
        }
        val c = CallRec(
            nextId(), phone, o.optStr("contact_name").orEmpty(), direction, duration, calledText, calledAt, Instant.now(),
            if (earlier.isEmpty()) "eligible" else "cooldown_active", send, sendError, followUp, text,
        )
        u.calls += c
        return Reply(201, callJson(u, c))
    }

    private fun messageFor(u: User, c: CallRec) = c.message ?: u.templates.firstOrNull { it.isDefault }?.body

    private fun callJson(u: User, c: CallRec) = j(
        "lead_candidate_id" to c.id, "phone_number" to c.phone, "contact_name" to c.contact, "call_direction" to c.direction,
        "call_duration_sec" to c.duration, "called_at" to c.calledAtText, "cooldown_result" to c.cooldown,
        "whatsapp_send_status" to c.sendStatus, "whatsapp_send_error" to c.sendError, "follow_up_status" to c.followUp,
        "message_text" to (if (c.followUp == "skipped") c.message else messageFor(u, c)),
    )

    private fun candidateJson(u: User, c: CallRec) = j(
        "lead_candidate_id" to c.id, "phone_number" to c.phone, "contact_name" to c.contact, "call_direction" to c.direction,
        "call_duration_sec" to c.duration, "called_at" to c.calledAtText, "whatsapp_send_status" to c.sendStatus,
        "status" to c.status, "converted_lead_id" to c.convertedLeadId, "created_at" to iso(c.createdAt),
        "message_text" to messageFor(u, c),
    )

    private fun candidate(r: Req): CallRec {
        val id = r.p("id").toLongOrNull()
        return r.u.calls.firstOrNull { it.id == id } ?: throw HttpError(404, "Lead candidate ${r.p("id")} not found")
    }

    // ---- log monitor ----

    private fun monitor(kind: String, r: Req): JsonObject {
        val text = String(r.body, Charsets.UTF_8)
        val events = r.json()["events"] as? JsonArray
        monitorEvents += text
        println("[log-monitor $kind] " + (if (events != null) "${events.size} event(s): " else "") + text)
        return j("received" to (events?.size ?: 1))
    }

    // ---- helpers ----

    private fun nextId() = ++seq

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun digits(s: String) = s.filter(Char::isDigit)

    private fun iso(t: Instant): String =
        DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.ofInstant(t.truncatedTo(ChronoUnit.SECONDS), ZoneId.systemDefault()))

    private fun qInt(r: Req, name: String, default: Int): Int {
        val v = r.query[name]?.let { it.toIntOrNull() ?: throw HttpError(422, "$name must be a whole number") } ?: default
        if (v < 0 || (name == "limit" && v == 0)) throw HttpError(422, "$name is out of range")
        return v
    }

    private fun j(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { (k, v) -> k to el(v) })

    private fun el(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is List<*> -> JsonArray(v.map(::el))
        else -> throw IllegalArgumentException("No JSON for ${v::class}")
    }

    private fun JsonObject.optStr(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    private fun JsonObject.str(k: String): String = optStr(k) ?: throw HttpError(422, "Field '$k' is required")
    private fun JsonObject.bool(k: String): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: throw HttpError(422, "Field '$k' must be true or false")
    private fun JsonObject.num(k: String): Double =
        (this[k] as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull ?: throw HttpError(422, "Field '$k' must be a number")
    private fun JsonObject.optInt(k: String): Int? =
        this[k]?.takeIf { it !is JsonNull }?.let { (it as? JsonPrimitive)?.intOrNull ?: throw HttpError(422, "Field '$k' must be a whole number") }
}
