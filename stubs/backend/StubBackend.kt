// Stand-in backend for tests and the start command: an in-memory HTTP server on 127.0.0.1 in place of the app's server.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Serves the paths of LogisticaApi from [StubState]. Tokens are HS256 JWTs signed with a key drawn
 * per instance; billing answers unpaid until a test calls [setBillingStatus].
 */
class StubBackend {
    private val state = StubState()
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var server: HttpServer? = null

    /** Starts on a free port; returns the base URL without trailing slash. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun setBillingStatus(agencyNumber: String, status: String) = synchronized(state) {
        (state.agencyByNumber(agencyNumber) ?: error("Agência $agencyNumber não existe")).billingStatus = status
    }

    /** What the bank would report for a Pix charge (PAID, EXPIRED, CANCELLED); only seats follow a payment. */
    fun setPixChargeStatus(chargeId: String, status: String) = synchronized(state) {
        val charge = state.pixCharges.first { it.id == chargeId }
        charge.status = status
        if (status == "PAID") charge.seats?.let { state.agency(charge.agencyId).driverSeats = it }
    }

    /** The code a password reset mail would carry. */
    fun lastResetCode(email: String): String? = synchronized(state) { state.resetCodes[email.trim().lowercase()]?.first }

    /** The agency numbers an agency-recovery mail would carry. */
    fun lastAgencyRecovery(email: String): List<String>? = synchronized(state) { state.agencyRecoveries[email.trim().lowercase()] }

    /** The agency's packages as GET api/packages answers them. */
    fun packagesOf(agencyNumber: String): List<JsonObject> = synchronized(state) {
        val agency = state.agencyByNumber(agencyNumber) ?: return emptyList()
        state.packages.filter { it.agencyId == agency.id }.map(::pkgJson)
    }

    /** The agency's ledger as GET api/finance/ledger answers it to the gerência. */
    fun ledgerOf(agencyNumber: String): List<JsonObject> = synchronized(state) {
        val agency = state.agencyByNumber(agencyNumber) ?: return emptyList()
        state.ledger.filter { it.agencyId == agency.id }.map(::ledgerJson)
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private class Call(val params: List<String>, val body: JsonObject, private val user: User?, val authorization: String?) {
        val me: User get() = user!!
    }

    private class Route(val method: String, val path: Regex, val auth: Boolean, val run: (Call) -> JsonElement?)

    private fun handle(ex: HttpExchange) {
        var status = 200
        val out: JsonElement? = try {
            val path = ex.requestURI.path.trim('/')
            val found = routes.mapNotNull { r -> r.path.matchEntire(path)?.let { r to it } }
            if (found.isEmpty()) throw ApiError(404, "Rota não encontrada: $path")
            val (route, match) = found.firstOrNull { it.first.method == ex.requestMethod }
                ?: throw ApiError(405, "Método não permitido")
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else {
                runCatching { Json.parseToJsonElement(text).jsonObject }.getOrElse { throw ApiError(400, "JSON inválido") }
            }
            synchronized(state) {
                val authorization = ex.requestHeaders.getFirst("Authorization")
                val user = if (route.auth) authenticate(authorization) else null
                route.run(Call(match.groupValues.drop(1), body, user, authorization))
            }
        } catch (e: ApiError) {
            status = e.status
            obj("error" to e.message)
        } catch (e: Exception) {
            status = 500
            obj("error" to (e.message ?: e.toString()))
        }
        if (out == null) {
            ex.sendResponseHeaders(204, -1)
        } else {
            val bytes = out.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    // ── Tokens ──────────────────────────────────────────────────────────────

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun token(u: User, deviceId: String): String {
        val now = Instant.now().epochSecond
        val agency = state.agency(u.agencyId)
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = obj(
            "sub" to u.id, "userId" to u.id, "login" to u.login, "role" to u.role, "agencyId" to u.agencyId,
            "agencyNumber" to agency.number, "deviceId" to deviceId, "iat" to now, "exp" to now + 30L * 24 * 3600,
        )
        val payload = b64(claims.toString().toByteArray())
        return "$header.$payload.${b64(sign("$header.$payload"))}"
    }

    private fun claims(header: String?): JsonObject {
        val parts = header?.removePrefix("Bearer ")?.trim()?.split('.') ?: throw ApiError(401, "Token ausente.")
        if (parts.size != 3 || !MessageDigest.isEqual(b64(sign(parts[0] + "." + parts[1])).toByteArray(), parts[2].toByteArray())) {
            throw ApiError(401, "Token inválido.")
        }
        val claims = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        if ((claims.long("exp") ?: 0L) <= Instant.now().epochSecond) throw ApiError(401, "Token expirado.")
        return claims
    }

    private fun authenticate(header: String?): User {
        val claims = claims(header)
        val user = state.users.find { it.id == claims.str("sub") } ?: throw ApiError(401, "Usuário não existe.")
        if (!user.active) throw ApiError(401, "Usuário desativado.")
        return user
    }

    private fun loginPayload(u: User, deviceId: String?): JsonObject {
        val agency = state.agency(u.agencyId)
        val device = deviceId?.takeIf { it.isNotBlank() } ?: state.uuid()
        return obj(
            "accessToken" to token(u, device), "userId" to u.id, "login" to u.login, "displayName" to u.displayName,
            "role" to u.role, "agencyId" to agency.id, "agencyName" to agency.name, "agencyNumber" to agency.number,
            "deviceId" to device,
        )
    }

    // ── Answers ─────────────────────────────────────────────────────────────

    private fun pkgJson(p: Pkg) = obj(
        "id" to p.id, "code" to p.code, "state" to p.state, "currentCustodianType" to p.custodianType,
        "currentCustodianId" to p.custodianId,
        "currentCustodianDisplayName" to p.custodianId?.takeIf { p.custodianType == "DRIVER" }
            ?.let { id -> state.users.find { it.id == id }?.displayName },
        "currentRouteId" to null, "rowVersion" to p.rowVersion, "createdAtUtc" to p.createdAt, "updatedAtUtc" to p.updatedAt,
    )

    private fun eventJson(e: Event) = obj(
        "id" to e.id, "packageId" to e.packageId, "packageCode" to e.packageCode, "eventType" to e.eventType,
        "previousState" to e.previousState, "newState" to e.newState, "actorUserId" to e.actorUserId,
        "operationId" to e.operationId, "createdAtUtc" to e.createdAt, "metadataJson" to e.metadataJson,
        "driverIdAtDelivery" to e.driverIdAtDelivery,
    )

    private fun ledgerJson(l: Ledger) = obj(
        "id" to l.id, "driverId" to l.driverId, "packageId" to l.packageId, "packageCode" to l.packageCode,
        "entryType" to l.entryType, "amountCents" to l.amountCents, "operationId" to l.operationId,
        "createdAtUtc" to l.createdAt,
    )

    private fun pnrJson(c: Pnr) = obj(
        "id" to c.id, "packageId" to c.packageId, "packageCode" to c.packageCode, "driverId" to c.driverId,
        "status" to c.status, "reason" to c.reason, "openedAtUtc" to c.openedAt, "productValueCents" to c.productValueCents,
        "deliverySnapshotJson" to c.deliverySnapshotJson, "faultDriverId" to c.faultDriverId, "confirmedAtUtc" to c.confirmedAt,
    )

    private fun driverJson(u: User) = obj(
        "id" to u.id, "login" to u.login, "displayName" to u.displayName, "active" to u.active,
        "createdAtUtc" to u.createdAt, "pixKey" to u.pixKey, "email" to u.email,
    )

    private fun alertJson(a: Alert): JsonObject {
        val withToken = state.users.filter { it.agencyId == a.agencyId && it.active && it.fcmToken != null }
        return obj(
            "alertId" to a.id, "packageCount" to a.packageCount, "createdAtUtc" to a.createdAt, "active" to a.active,
            "pushSent" to 0, "fcmConfigured" to false, "motoristaTokens" to withToken.count { it.role == "MOTORISTA" },
            "agencyTokens" to withToken.size, "pushError" to null,
        )
    }

    /** Billing never grants access by itself: only [setBillingStatus] changes an agency's status. */
    private fun billingJson(a: Agency): JsonObject {
        val active = a.billingStatus.uppercase() in setOf("ACTIVE", "TRIAL", "EXEMPT", "NOT_REQUIRED")
        return obj(
            "required" to true, "checkoutEnabled" to true, "active" to active, "status" to a.billingStatus,
            "productId" to null, "expiresAtUtc" to null,
            "message" to if (active) "Assinatura ativa." else "Pagamento pendente.",
            "driverSeatLimit" to a.driverSeats, "includedDrivers" to INCLUDED_DRIVERS, "basePrice" to 98.99,
            "extraDriverPrice" to 10.0, "monthlyAmount" to monthlyAmount(a),
            "trialDaysRemaining" to null,
        )
    }

    private fun monthlyAmount(a: Agency) = 98.99 + 10.0 * (a.driverSeats - INCLUDED_DRIVERS).coerceAtLeast(0)

    private fun newCharge(agencyId: String, amount: Double, seats: Int?) =
        PixCharge(state.uuid(), agencyId, amount, seats).also { state.pixCharges += it }

    private fun chargeJson(ch: PixCharge) =
        obj("id" to ch.id, "status" to ch.status, "amount" to ch.amount, "pixCopiaCola" to ch.pixCopiaCola, "qrCode" to null)

    private fun manager(c: Call): User = c.me.also { if (!it.isManager) throw ApiError(403, "Somente a gerência.") }

    private fun ok(message: String) = obj("ok" to true, "message" to message)

    private fun homeCounts(agencyId: String): JsonObject {
        val pkgs = state.packages.filter { it.agencyId == agencyId }
        val today = state.startOfTodayMs()
        val atAgency = pkgs.count { it.custodianType == "AGENCY" && it.state != "ENTREGUE" && it.state != "EXCLUIDO_DA_AGENCIA" }
        val awaiting = pkgs.count { it.state in setOf("NAO_ENTREGUE", "DEVOLUCAO_PENDENTE", "OCORRENCIA") }
        val openPnr = state.pnrCases.count { it.agencyId == agencyId && it.status == "OPEN" }
        return obj(
            "atAgency" to atAgency, "withDrivers" to pkgs.count { it.custodianType == "DRIVER" },
            "deliveredToday" to pkgs.count { it.state == "ENTREGUE" && (it.deliveredAt?.toEpochMilli() ?: 0L) >= today },
            "pending" to openPnr + awaiting,
        )
    }

    private fun route(method: String, path: String, auth: Boolean = true, run: (Call) -> JsonElement?) =
        Route(method, Regex(path), auth, run)

    private val routes: List<Route> = listOf(
        // Auth
        route("GET", "api/auth/status", false) {
            obj("needsBootstrap" to state.agencies.isEmpty(), "userCount" to state.users.size)
        },
        route("POST", "api/auth/bootstrap", false) { c ->
            if (state.agencies.isNotEmpty()) throw ApiError(403, "Servidor já inicializado. Use o login.")
            loginPayload(state.createAgency(c.body), c.body.str("deviceId"))
        },
        route("POST", "api/billing/signup-trial", false) { c ->
            loginPayload(state.createAgency(c.body), c.body.str("deviceId"))
        },
        route("POST", "api/auth/login", false) { c ->
            val number = c.body.req("agencyNumber")
            val login = c.body.req("login").trim().lowercase()
            val password = c.body.req("password")
            val agency = state.agencyByNumber(number)
            val user = state.users.find { it.agencyId == agency?.id && it.login == login }
            if (user == null || !state.verify(password, user.passwordHash)) throw ApiError(401, "Agência, login ou senha inválidos.")
            if (!user.active) throw ApiError(403, "Usuário desativado.")
            loginPayload(user, c.body.str("deviceId"))
        },
        route("POST", "api/auth/refresh") { c ->
            obj("accessToken" to token(c.me, claims(c.authorization).str("deviceId") ?: state.uuid()))
        },
        route("POST", "api/auth/forgot-password", false) { c ->
            val email = c.body.req("email").trim().lowercase()
            val agency = state.agencyByNumber(c.body.req("agencyNumber"))
            val login = c.body.req("login").trim().lowercase()
            val targets = state.users.filter { it.agencyId == agency?.id && it.login == login && it.email == email }
            if (targets.isNotEmpty()) state.resetCodes[email] = state.resetCode() to targets.map { it.id }
            ok("Se existir conta com este e-mail, enviamos um código.")
        },
        route("POST", "api/auth/reset-password", false) { c ->
            val email = c.body.req("email").trim().lowercase()
            val code = c.body.req("code").trim()
            val password = c.body.req("newPassword")
            val pending = state.resetCodes[email]
            if (pending == null || pending.first != code) throw ApiError(400, "Código inválido ou expirado.")
            if (password.length < 6) throw ApiError(400, "A senha precisa de ao menos 6 caracteres.")
            state.users.filter { it.id in pending.second }.forEach { it.passwordHash = state.hash(password) }
            state.resetCodes.remove(email)
            ok("Senha atualizada.")
        },
        route("POST", "api/auth/recover-agency", false) { c ->
            val email = c.body.req("email").trim().lowercase()
            val numbers = state.users.filter { it.email == email }.map { u -> state.agency(u.agencyId).number }.distinct()
            if (numbers.isNotEmpty()) state.agencyRecoveries[email] = numbers
            ok("Se existir conta com este e-mail, enviamos o número da agência.")
        },
        route("GET", "api/app/version", false) {
            obj("latestVersionCode" to 67, "latestVersionName" to "0.1.66", "minVersionCode" to 1, "apkUrl" to "", "message" to "")
        },
        // Billing
        route("GET", "api/billing/status") { c -> billingJson(state.agency(c.me.agencyId)) },
        route("POST", "api/billing/portal-token") { c ->
            manager(c)
            val token = state.uuid()
            obj("token" to token, "expiresInMinutes" to 30, "path" to "/billing/?t=$token")
        },
        route("POST", "api/billing/pix/charge") { c ->
            val agency = state.agency(manager(c).agencyId)
            chargeJson(newCharge(agency.id, monthlyAmount(agency), null))
        },
        route("POST", "api/billing/pix/charges/([^/]+)/refresh") { c ->
            chargeJson(state.pixCharges.find { it.id == c.params[0] && it.agencyId == c.me.agencyId }
                ?: throw ApiError(404, "Cobrança não encontrada."))
        },
        route("POST", "api/license/plan/change") { c ->
            val agency = state.agency(manager(c).agencyId)
            val seats = c.body.long("driverSeats")?.toInt() ?: throw ApiError(400, "Campo obrigatório ausente: driverSeats")
            if (seats <= agency.driverSeats) {
                agency.driverSeats = seats.coerceAtLeast(INCLUDED_DRIVERS)
                obj("driverSeatLimit" to agency.driverSeats, "message" to "Limite atualizado.")
            } else {
                val ch = newCharge(agency.id, 10.0 * (seats - agency.driverSeats), seats)
                obj(
                    "driverSeatLimit" to agency.driverSeats, "message" to null, "paymentId" to ch.id,
                    "pixCopiaCola" to ch.pixCopiaCola, "amount" to ch.amount, "prorationAmount" to null,
                )
            }
        },
        // Sync and pulls
        route("POST", "api/sync/operations") { c -> state.sync(c.me, c.body) },
        route("GET", "api/packages") { c -> json(state.packages.filter { it.agencyId == c.me.agencyId }.map(::pkgJson)) },
        route("GET", "api/packages/([^/]+)/delivery-context") { c ->
            val p = state.findPackage(c.me.agencyId, c.params[0]) ?: throw ApiError(404, "Pacote não encontrado.")
            val case = state.pnrCases.lastOrNull { it.packageId == p.id }
            obj(
                "packageId" to p.id, "packageCode" to p.code, "state" to p.state, "driverId" to p.deliveredBy,
                "driverName" to state.users.find { it.id == p.deliveredBy }?.displayName, "deliveredAtUtc" to p.deliveredAt,
                "deliveryMetadataJson" to p.deliveryMeta, "pnrId" to case?.id, "pnrStatus" to case?.status,
            )
        },
        route("GET", "api/package-events") { c -> json(state.events.filter { it.agencyId == c.me.agencyId }.map(::eventJson)) },
        route("GET", "api/finance/ledger") { c ->
            json(state.ledger.filter { it.agencyId == c.me.agencyId && (c.me.isManager || it.driverId == c.me.id) }.map(::ledgerJson))
        },
        route("POST", "api/finance/heal-ledger") { c -> state.healLedger(c.me.agencyId) },
        route("POST", "api/finance/payments") { c -> ledgerJson(state.pay(manager(c), c.body)) },
        route("POST", "api/finance/payments/reverse") { c -> state.reversePayment(manager(c), c.body) },
        route("GET", "api/finance/driver-reserves") { c -> state.driverReserves(manager(c).agencyId) },
        route("GET", "api/finance/management-dashboard") { c -> state.managementDashboard(manager(c).agencyId) },
        route("GET", "api/agency/pay-rules") { c -> state.agency(c.me.agencyId).payRules },
        route("PUT", "api/agency/pay-rules") { c ->
            val agency = state.agency(manager(c).agencyId)
            agency.payRules = JsonObject(agency.payRules + c.body.filterKeys { it in DEFAULT_PAY_RULES })
            agency.payRules
        },
        route("GET", "api/agency/ds-config") { c -> state.agency(c.me.agencyId).dsConfig },
        route("PUT", "api/agency/ds-config") { c ->
            val agency = state.agency(manager(c).agencyId)
            agency.dsConfig = JsonObject(agency.dsConfig + c.body.filterKeys { it in agency.dsConfig })
            agency.dsConfig
        },
        route("POST", "api/agency/ds-config/preview") { c -> state.dsPreview(manager(c).agencyId, c.body) },
        route("GET", "api/agency/delivery-settings") { c -> state.agency(c.me.agencyId).deliverySettings },
        route("PUT", "api/agency/delivery-settings") { c ->
            val agency = state.agency(manager(c).agencyId)
            agency.deliverySettings = JsonObject(agency.deliverySettings + c.body.filterKeys { it in agency.deliverySettings })
            agency.deliverySettings
        },
        route("POST", "api/agency/clear-inventory") { c ->
            val agencyId = manager(c).agencyId
            obj(
                "deletedPackages" to state.packages.removeCount { it.agencyId == agencyId },
                "deletedEvents" to state.events.removeCount { it.agencyId == agencyId },
                "deletedLedger" to state.ledger.removeCount { it.agencyId == agencyId },
                "deletedPnr" to state.pnrCases.removeCount { it.agencyId == agencyId },
                "deletedRoutes" to 0,
            )
        },
        route("POST", "api/devices/fcm-token") { c ->
            c.me.fcmToken = c.body.req("token")
            obj("ok" to true)
        },
        // PNR
        route("GET", "api/pnr") { c ->
            json(state.pnrCases.filter { it.agencyId == c.me.agencyId && (c.me.isManager || it.driverId == c.me.id) }.map(::pnrJson))
        },
        route("POST", "api/pnr") { c ->
            val me = manager(c)
            val p = state.findPackage(me.agencyId, c.body.req("packageCode").trim()) ?: throw ApiError(404, "Pacote não encontrado.")
            if (p.state != "ENTREGUE") throw ApiError(409, "Só pacote entregue pode abrir ocorrência (estado: ${p.state}).")
            val case = Pnr(
                state.uuid(), me.agencyId, p.id, p.code, p.deliveredBy.orEmpty(), c.body.req("reason"),
                c.body.long("productValueCents") ?: 0L, p.deliveryMeta, Instant.now(),
            )
            state.pnrCases += case
            p.state = "PNR_EM_ANALISE"
            p.rowVersion++
            p.updatedAt = Instant.now()
            pnrJson(case)
        },
        route("POST", "api/pnr/([^/]+)/confirm") { c ->
            val me = manager(c)
            val case = state.pnrCases.find { it.id == c.params[0] && it.agencyId == me.agencyId } ?: throw ApiError(404, "Ocorrência não encontrada.")
            if (case.status != "OPEN") throw ApiError(409, "Ocorrência já resolvida.")
            val fault = c.body.str("faultDriverId")?.takeIf { it.isNotBlank() } ?: case.driverId.ifBlank { null }
            val debit = (c.body.long("debitCents") ?: 0L).takeIf { it > 0 } ?: case.productValueCents
            case.status = "CONFIRMED"
            case.faultDriverId = fault
            case.confirmedAt = Instant.now()
            val p = state.packages.first { it.id == case.packageId }
            p.state = "PNR_CONFIRMADA"
            p.rowVersion++
            p.updatedAt = Instant.now()
            if (fault != null && debit > 0) state.addLedger(p, fault, "PNR_DEBIT", debit, "pnr_${case.id}_debit")
            pnrJson(case)
        },
        // Drivers and me
        route("GET", "api/drivers") { c ->
            val me = manager(c)
            json(state.users.filter { it.agencyId == me.agencyId && it.role == "MOTORISTA" }.map(::driverJson))
        },
        route("POST", "api/drivers") { c -> driverJson(state.createDriver(manager(c), c.body)) },
        route("POST", "api/drivers/([^/]+)/activate") { c ->
            driverJson(state.driver(manager(c), c.params[0]).also { it.active = true })
        },
        route("DELETE", "api/drivers/([^/]+)") { c ->
            driverJson(state.driver(manager(c), c.params[0]).also { it.active = false })
        },
        route("DELETE", "api/drivers/([^/]+)/purge") { c ->
            val driver = state.driver(manager(c), c.params[0])
            if (driver.active) throw ApiError(400, "Desative o motorista antes de excluir.")
            state.users.remove(driver)
            state.ledger.removeAll { it.driverId == driver.id }
            state.pnrCases.removeAll { it.driverId == driver.id }
            obj("deleted" to true, "driverId" to driver.id)
        },
        route("GET", "api/me/email") { c ->
            val owner = state.users.firstOrNull { it.agencyId == c.me.agencyId && it.role == "GERENCIA" }
            obj("email" to c.me.email, "ownerEmail" to owner?.email.orEmpty())
        },
        route("PUT", "api/me/email") { c ->
            c.me.email = c.body.req("email").trim().lowercase()
            val owner = state.users.firstOrNull { it.agencyId == c.me.agencyId && it.role == "GERENCIA" }
            obj("email" to c.me.email, "ownerEmail" to owner?.email.orEmpty())
        },
        route("GET", "api/me/pix-key") { c -> obj("pixKey" to c.me.pixKey) },
        route("PUT", "api/me/pix-key") { c ->
            c.me.pixKey = c.body.req("pixKey").trim()
            obj("pixKey" to c.me.pixKey)
        },
        // Hub
        route("GET", "api/hub/home-counts") { c -> homeCounts(manager(c).agencyId) },
        route("POST", "api/hub/pickup-alert") { c ->
            val me = manager(c)
            val count = c.body.long("packageCount") ?: throw ApiError(400, "Campo obrigatório ausente: packageCount")
            state.alerts.filter { it.agencyId == me.agencyId }.forEach { it.active = false }
            alertJson(Alert(state.uuid(), me.agencyId, count.toInt(), Instant.now()).also { state.alerts += it })
        },
        route("GET", "api/hub/pickup-alert") { c ->
            state.alerts.lastOrNull { it.agencyId == c.me.agencyId && it.active && c.me.id !in it.ackedBy }?.let(::alertJson)
        },
        route("GET", "api/hub/performance") { c ->
            val drivers = state.users.filter { it.agencyId == manager(c).agencyId && it.role == "MOTORISTA" }
            obj("drivers" to drivers.map { d ->
                val perf = state.driverPerformance(d.id)
                obj(
                    "driverId" to d.id, "name" to d.displayName, "active" to d.active,
                    "deliveredPackages" to perf["deliveredPackages"], "successRate" to perf["successRate"],
                    "packagesPerHour" to perf["packagesPerHour"], "activeDays" to perf["activeDays"],
                    "failedPackages" to perf["failedPackages"],
                )
            })
        },
        route("GET", "api/hub/performance/drivers/([^/]+)") { c ->
            val d = state.driver(manager(c), c.params[0])
            obj("driverId" to d.id, "name" to d.displayName, "active" to d.active, "login" to d.login, "performance" to state.driverPerformance(d.id))
        },
        route("POST", "api/hub/pickup-alert/ack") { c ->
            val alert = state.alerts.find { it.id == c.body.req("alertId") && it.agencyId == c.me.agencyId }
                ?: throw ApiError(404, "Aviso não encontrado.")
            alert.ackedBy += c.me.id
            obj("ok" to true)
        },
    )
}

private const val INCLUDED_DRIVERS = 2

private fun <T> MutableList<T>.removeCount(predicate: (T) -> Boolean): Int {
    val before = size
    removeAll(predicate)
    return before - size
}
