// Stand-in backend for tests and the start command: the in-memory state and the rules applied to it.
package stubs.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

class ApiError(val status: Int, message: String) : RuntimeException(message)

/** An operation the server receives but does not apply: its status goes back in the sync answer. */
private class Refused(val status: String, message: String) : RuntimeException(message)

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.req(key: String): String =
    str(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Campo obrigatório ausente: $key")
fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::json))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { (k, v) -> k to json(v) })

val MANAGER_ROLES = setOf("GERENCIA", "OPERADOR_AGENCIA", "ADMIN")

/** Pay rules a new agency starts with (the app's own defaults, PayRulesDto). */
val DEFAULT_PAY_RULES = obj(
    "mlBaseCents" to 260, "bonusPerDeliveryCents" to 30, "successTargetPermille" to 980,
    "deliveryEarningCents" to 205, "pnrReserveCents" to 10, "analysisDaysAfterClose" to 10,
    "periodType" to "QUINZENA", "periodStartDay" to 1,
)

class Agency(val id: String, val number: String, val name: String) {
    var billingStatus = "PENDING_PAYMENT"
    var payRules = DEFAULT_PAY_RULES
    var driverSeats = 2
    var dsConfig = obj("periodMode" to "MESES", "periodLength" to 3, "cutoff" to "ONTEM", "formula" to "S / (S + F) * 100")
    var deliverySettings = obj("requireRecipientCpf" to true, "allowPackageSelection" to true)
}

class User(
    val id: String, val agencyId: String, val login: String, var displayName: String, val role: String,
    var passwordHash: String, var email: String, var pixKey: String = "",
) {
    var active = true
    var fcmToken: String? = null
    val createdAt: Instant = Instant.now()
    val isManager get() = role in MANAGER_ROLES
}

class Pkg(val id: String, val agencyId: String, val code: String, val createdAt: Instant) {
    var state = ""
    var custodianType = "NONE"
    var custodianId: String? = null
    var rowVersion = 0L
    var updatedAt = createdAt
    var deliveredBy: String? = null
    var deliveredAt: Instant? = null
    var deliveryMeta: String? = null
}

class Event(
    val id: String, val agencyId: String, val packageId: String, val packageCode: String, val eventType: String,
    val previousState: String?, val newState: String, val actorUserId: String, val operationId: String,
    val createdAt: Instant, val metadataJson: String?, val driverIdAtDelivery: String?,
    /** The driver who held the package before this event (a return counts as that driver's failure). */
    val heldBy: String? = null,
)

class Ledger(
    val id: String, val agencyId: String, val driverId: String, val packageId: String, val packageCode: String,
    val entryType: String, var amountCents: Long, val operationId: String, val createdAt: Instant,
)

class Pnr(
    val id: String, val agencyId: String, val packageId: String, val packageCode: String, val driverId: String,
    val reason: String, val productValueCents: Long, val deliverySnapshotJson: String?, val openedAt: Instant,
) {
    var status = "OPEN"
    var faultDriverId: String? = null
    var confirmedAt: Instant? = null
}

class Alert(val id: String, val agencyId: String, val packageCount: Int, val createdAt: Instant) {
    var active = true
    val ackedBy = mutableSetOf<String>()
}

/** A Pix charge: PENDING until a test marks it otherwise; seats, when set, apply once it is PAID. */
class PixCharge(val id: String, val agencyId: String, val amount: Double, val seats: Int?) {
    var status = "PENDING"
    /**
     * Under the public Pix BR Code standard, a copy-and-paste payload ends with field 63: "6304"
     * followed by four hexadecimal characters holding a CRC16 checksum of the preceding text. Here
     * the stub writes the fixed letters STUB in that place instead. As a result, the string is not
     * a payable Pix code, and any reader that checks the checksum will reject it.
     */
    val pixCopiaCola = "00020126580014br.gov.bcb.pix0136$id" + "5204000053039865802BR6009SAO PAULO6304STUB"
}

class StubState {
    val agencies = mutableListOf<Agency>()
    val users = mutableListOf<User>()
    val packages = mutableListOf<Pkg>()
    val events = mutableListOf<Event>()
    val ledger = mutableListOf<Ledger>()
    val pnrCases = mutableListOf<Pnr>()
    val alerts = mutableListOf<Alert>()
    val pixCharges = mutableListOf<PixCharge>()
    /** Applied operations by agency id + operationId, answered again with alreadyApplied. */
    private val applied = HashMap<String, JsonObject>()
    /** Reset codes by e-mail, with the accounts they reset (no mail is sent). */
    val resetCodes = HashMap<String, Pair<String, List<String>>>()
    /** Agency numbers an agency recovery would have mailed, by e-mail. */
    val agencyRecoveries = HashMap<String, List<String>>()
    private var nextAgencyNumber = 100001
    private val random = SecureRandom()
    private val lenient = Json { isLenient = true }

    fun uuid() = UUID.randomUUID().toString()
    fun agency(id: String) = agencies.first { it.id == id }
    fun agencyByNumber(number: String) = agencies.find { it.number == number.filter { c -> c.isDigit() } }
    fun resetCode() = (100000 + random.nextInt(900000)).toString()

    fun hash(password: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }): String {
        val spec = PBEKeySpec(password.toCharArray(), salt, 10_000, 256)
        val digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        val b64 = Base64.getEncoder()
        return b64.encodeToString(salt) + ":" + b64.encodeToString(digest)
    }

    fun verify(password: String, stored: String): Boolean {
        val salt = Base64.getDecoder().decode(stored.substringBefore(":"))
        return MessageDigest.isEqual(hash(password, salt).toByteArray(), stored.toByteArray())
    }

    /** A new agency with its GERENCIA user; billing starts unpaid. */
    fun createAgency(body: JsonObject): User {
        val login = body.req("login").trim().lowercase()
        val password = body.req("password")
        val agency = Agency(uuid(), (nextAgencyNumber++).toString(), body.str("agencyName")?.trim()?.ifBlank { null } ?: "Agência Principal")
        agencies += agency
        val user = User(
            uuid(), agency.id, login, body.str("displayName")?.trim()?.ifBlank { null } ?: "Gerência", "GERENCIA",
            hash(password), body.str("email")?.trim()?.lowercase().orEmpty(),
        )
        users += user
        return user
    }

    fun createDriver(manager: User, body: JsonObject): User {
        val login = body.req("login").trim().lowercase()
        val password = body.req("password")
        if (users.any { it.agencyId == manager.agencyId && it.login == login }) {
            throw ApiError(409, "Já existe usuário com este login.")
        }
        val user = User(
            uuid(), manager.agencyId, login, body.str("displayName")?.trim()?.ifBlank { null } ?: login, "MOTORISTA",
            hash(password), body.str("email")?.trim()?.lowercase().orEmpty(), body.str("pixKey")?.trim().orEmpty(),
        )
        users += user
        return user
    }

    fun driver(manager: User, id: String) =
        users.find { it.id == id && it.agencyId == manager.agencyId && it.role == "MOTORISTA" }
            ?: throw ApiError(404, "Entregador não encontrado.")

    fun findPackage(agencyId: String, code: String) = packages.find { it.agencyId == agencyId && it.code == code }

    fun startOfTodayMs(): Long =
        Instant.now().atZone(SAO_PAULO).toLocalDate().atStartOfDay(SAO_PAULO).toInstant().toEpochMilli()

    // ── Sync operations ─────────────────────────────────────────────────────

    /** Applies one queued operation of the app once; a repeat answers the first result with alreadyApplied. */
    fun sync(actor: User, body: JsonObject): JsonObject {
        val operationId = body.req("operationId")
        val type = body.req("type")
        val key = actor.agencyId + "/" + operationId
        applied[key]?.let { return JsonObject(it + ("alreadyApplied" to JsonPrimitive(true))) }
        val payload = body.str("payloadJson")?.takeIf { it.isNotBlank() }?.let {
            runCatching { lenient.parseToJsonElement(it).jsonObject }.getOrElse { throw ApiError(400, "payloadJson inválido") }
        } ?: JsonObject(emptyMap())
        val code = payload.req("packageCode").trim()
        return try {
            val pkg = apply(actor, operationId, type, code, payload)
            val result = obj("packageId" to pkg.id, "state" to pkg.state, "rowVersion" to pkg.rowVersion)
            obj("operationId" to operationId, "status" to "SYNCED", "resultJson" to result.toString(), "alreadyApplied" to false)
                .also { applied[key] = it }
        } catch (e: Refused) {
            obj("operationId" to operationId, "status" to e.status, "resultJson" to obj("reason" to e.message).toString(), "alreadyApplied" to false)
        }
    }

    private fun apply(actor: User, opId: String, type: String, code: String, payload: JsonObject): Pkg {
        val pkg = findPackage(actor.agencyId, code)
        val eventType = payload.str("eventType")
        fun check(ok: Boolean, reason: String) { if (!ok) throw Refused("CONFLICT", reason) }
        fun manager() { if (!actor.isManager) throw Refused("FAILED_PERMANENT", "Somente a gerência.") }
        fun existing() = pkg ?: throw Refused("CONFLICT", "Pacote $code não encontrado.")
        fun move(p: Pkg, defaultEvent: String, state: String, custodian: String, custodianId: String?) =
            p.also { transition(actor, opId, it, eventType ?: defaultEvent, state, custodian, custodianId, payload) }
        val inPnr = setOf("PNR_EM_ANALISE", "PNR_CONFIRMADA")
        return when (type) {
            "RECEIVE_AT_AGENCY" -> {
                manager()
                check(pkg == null || pkg.state == "EXCLUIDO_DA_AGENCIA", "Pacote já está na agência ou com motorista.")
                val p = pkg ?: Pkg(uuid(), actor.agencyId, code, Instant.now()).also { packages += it }
                move(p, "RECEBIDO_NA_AGENCIA", "RECEBIDO_NA_AGENCIA", "AGENCY", actor.agencyId)
            }
            "RETURN_TO_AGENCY" -> {
                val p = existing()
                check(p.state != "ENTREGUE", "Pacote já entregue — devolução bloqueada.")
                check(p.custodianType == "DRIVER", "Pacote não está sob custódia de motorista.")
                if (!actor.isManager && p.custodianId != actor.id) throw Refused("FAILED_PERMANENT", "Só o motorista custodiante ou a gerência.")
                move(p, "DEVOLUCAO_PARA_AGENCIA", "DEVOLVIDO_AGENCIA", "AGENCY", actor.agencyId)
            }
            "ASSIGN_TO_DRIVER" -> {
                manager()
                val target = payload.req("targetDriverId")
                val p = existing()
                check(users.any { it.id == target && it.agencyId == actor.agencyId && it.role == "MOTORISTA" && it.active }, "Entregador não encontrado ou inativo.")
                check(p.state != "ENTREGUE" && p.state !in inPnr, "Pacote não pode ser atribuído neste estado (${p.state}).")
                check(p.custodianType == "AGENCY", "Pacote precisa estar na agência.")
                move(p, "TRANSFERENCIA_CUSTODIA", "EM_CUSTODIA_DO_MOTORISTA", "DRIVER", target)
            }
            "CUSTODY_TRANSFER" -> {
                if (actor.role !in setOf("MOTORISTA", "OPERADOR_AGENCIA", "ADMIN")) throw Refused("FAILED_PERMANENT", "Papel sem permissão para assumir carga.")
                val target = payload.str("targetDriverId")?.takeIf { it.isNotBlank() } ?: actor.id
                val p = existing()
                check(users.any { it.id == target && it.agencyId == actor.agencyId && it.active }, "Motorista não encontrado.")
                check(p.state != "ENTREGUE" && p.state != "EXCLUIDO_DA_AGENCIA" && p.state !in inPnr, "Pacote não pode ser assumido (${p.state}).")
                check(!(p.custodianType == "DRIVER" && p.custodianId == target), "Pacote já está com este motorista.")
                move(p, "TRANSFERENCIA_CUSTODIA", "EM_CUSTODIA_DO_MOTORISTA", "DRIVER", target)
            }
            "CANCEL_DELIVERY" -> {
                manager()
                val p = existing()
                check(p.state == "ENTREGUE", "Só é possível cancelar pacote entregue.")
                check(pnrCases.none { it.packageId == p.id && it.status == "OPEN" }, "Há ocorrência aberta neste pacote.")
                ledger.removeAll { it.packageId == p.id && it.entryType in setOf("DELIVERY_EARNING", "PNR_RESERVE") }
                val driverId = payload.str("driverId")?.takeIf { it.isNotBlank() }
                p.deliveredBy = null; p.deliveredAt = null; p.deliveryMeta = null
                when {
                    payload.bool("returnToAgency") == true -> move(p, "ENTREGA_CANCELADA", "RECEBIDO_NA_AGENCIA", "AGENCY", actor.agencyId)
                    driverId != null -> move(p, "ENTREGA_CANCELADA", "EM_CUSTODIA_DO_MOTORISTA", "DRIVER", driverId)
                    else -> move(p, "ENTREGA_CANCELADA", "DEVOLVIDO_AGENCIA", "AGENCY", actor.agencyId)
                }
            }
            "REMOVE_FROM_AGENCY" -> {
                manager()
                val p = existing()
                check(p.state != "ENTREGUE", "Pacote já entregue — exclusão bloqueada.")
                check(p.state !in inPnr, "Pacote com ocorrência — exclusão bloqueada.")
                check(p.custodianType != "DRIVER", "Devolva o pacote à agência antes de excluir.")
                move(p, "EXCLUSAO_AGENCIA", "EXCLUIDO_DA_AGENCIA", "NONE", null)
            }
            "DELIVERY_CONFERENCE", "HUB_CONFIRM_DELIVERY" -> {
                val conference = type == "DELIVERY_CONFERENCE"
                if (!conference) manager()
                val p = existing()
                check(p.state != "ENTREGUE" && p.state != "EXCLUIDO_DA_AGENCIA", "Pacote não pode ser entregue (${p.state}).")
                val holder = p.custodianId?.takeIf { p.custodianType == "DRIVER" }
                if (!actor.isManager) check(holder == actor.id, "Pacote não está sob sua custódia.")
                val driverId = (if (conference) payload.str("driverId")?.takeIf { it.isNotBlank() } else null) ?: holder
                p.deliveredBy = driverId
                p.deliveredAt = Instant.now()
                p.deliveryMeta = metadata(payload)
                move(p, if (conference) "ENTREGA_CONFIRMADA" else "BAIXA_HUB_ENTREGUE", "ENTREGUE", "NONE", null)
                if (conference && driverId != null) {
                    val rules = agency(actor.agencyId).payRules
                    addLedger(p, driverId, "DELIVERY_EARNING", rules.long("deliveryEarningCents") ?: 0L, opId + "_earn")
                    val reserve = rules.long("pnrReserveCents") ?: 0L
                    if (reserve > 0) addLedger(p, driverId, "PNR_RESERVE", reserve, opId + "_pnr")
                }
                p
            }
            "SCAN_PROBE" -> existing().also { addEvent(actor, opId, it, eventType ?: "BIP_TENTATIVA", it.state, it.state, payload) }
            else -> throw Refused("FAILED_PERMANENT", "Tipo de operação desconhecido: $type")
        }
    }

    private fun transition(actor: User, opId: String, p: Pkg, eventType: String, state: String, custodian: String, custodianId: String?, payload: JsonObject) {
        val previous = p.state.ifEmpty { null }
        val heldBy = p.custodianId?.takeIf { p.custodianType == "DRIVER" }
        p.state = state
        p.custodianType = custodian
        p.custodianId = custodianId
        p.rowVersion++
        p.updatedAt = Instant.now()
        addEvent(actor, opId, p, eventType, previous, state, payload, heldBy)
    }

    private fun addEvent(actor: User, opId: String, p: Pkg, type: String, previous: String?, state: String, payload: JsonObject, heldBy: String? = null) {
        events += Event(uuid(), p.agencyId, p.id, p.code, type, previous, state, actor.id, opId, Instant.now(), metadata(payload), p.deliveredBy, heldBy)
    }

    fun addLedger(p: Pkg, driverId: String, type: String, cents: Long, opId: String) {
        ledger += Ledger(uuid(), p.agencyId, driverId, p.id, p.code, type, cents, opId, Instant.now())
    }

    private fun metadata(payload: JsonObject): String? =
        JsonObject(payload - "packageCode" - "eventType").takeIf { it.isNotEmpty() }?.toString()

    /** Fills zero delivery earnings and missing PNR reserves from the agency's pay rules. */
    fun healLedger(agencyId: String): JsonObject {
        val rules = agency(agencyId).payRules
        val earning = rules.long("deliveryEarningCents") ?: 0L
        val reserve = rules.long("pnrReserveCents") ?: 0L
        val earnings = ledger.filter { it.agencyId == agencyId && it.entryType == "DELIVERY_EARNING" }
        val zero = earnings.filter { it.amountCents == 0L && earning > 0 }
        zero.forEach { it.amountCents = earning }
        var reserves = 0
        if (reserve > 0) earnings.filter { it.operationId.endsWith("_earn") }.forEach { e ->
            val reserveOpId = e.operationId.removeSuffix("_earn") + "_pnr"
            if (ledger.none { it.agencyId == agencyId && it.operationId == reserveOpId }) {
                ledger += Ledger(uuid(), agencyId, e.driverId, e.packageId, e.packageCode, "PNR_RESERVE", reserve, reserveOpId, Instant.now())
                reserves++
            }
        }
        return obj("fixedEarnings" to zero.size, "fixedReserves" to reserves)
    }

    // ── Finance (gerência) ──────────────────────────────────────────────────

    /** The period of the agency's pay rules holding [day]: halves of the month (QUINZENA) or the month. */
    fun periodOf(agencyId: String, day: LocalDate): Pair<LocalDate, LocalDate> {
        val monthEnd = day.withDayOfMonth(day.lengthOfMonth())
        return when {
            agency(agencyId).payRules.str("periodType") == "MENSAL" -> day.withDayOfMonth(1) to monthEnd
            day.dayOfMonth <= 15 -> day.withDayOfMonth(1) to day.withDayOfMonth(15)
            else -> day.withDayOfMonth(16) to monthEnd
        }
    }

    private fun Ledger.day(): LocalDate = createdAt.atZone(SAO_PAULO).toLocalDate()

    fun periodKey(start: String, end: String) = "period:$start:$end"

    /** One driver's figures in a period, as the dashboard rows carry them. */
    fun driverPeriod(agencyId: String, driver: User, start: LocalDate, end: LocalDate): JsonObject {
        val own = ledger.filter { it.agencyId == agencyId && it.driverId == driver.id }
        val inPeriod = own.filter { it.entryType != "DRIVER_PAYMENT" && it.day() in start..end }
        fun sum(type: String) = inPeriod.filter { it.entryType == type }.sumOf { it.amountCents }
        val payments = own.filter { it.entryType == "DRIVER_PAYMENT" && it.packageId == periodKey(start.toString(), end.toString()) }
        val gross = sum("DELIVERY_EARNING")
        val reserve = sum("PNR_RESERVE")
        val debit = sum("PNR_DEBIT")
        val net = gross - reserve
        val paid = payments.sumOf { it.amountCents }
        val delivered = inPeriod.filter { it.entryType == "DELIVERY_EARNING" }.map { it.packageId }.distinct().size
        val failed = returnsHeldBy(driver.id).count { it.createdAt.atZone(SAO_PAULO).toLocalDate() in start..end }
        return obj(
            "driverId" to driver.id, "driverName" to driver.displayName, "assignedCount" to delivered + failed,
            "deliveredCount" to delivered, "failedCount" to failed, "successRatePermille" to permille(delivered, delivered + failed),
            "grossCents" to gross, "reserveCents" to reserve, "pnrDebitCents" to debit, "netCents" to net,
            "paidCents" to paid, "unpaidCents" to (net - paid).coerceAtLeast(0L), "pixKey" to driver.pixKey,
            "paidAtUtc" to payments.maxOfOrNull { it.createdAt }, "ledgerDeliveryCount" to delivered,
            "paidMethod" to (payments.lastOrNull()?.packageCode ?: ""),
        )
    }

    fun dashboard(agencyId: String, start: LocalDate, end: LocalDate): JsonObject {
        val rules = agency(agencyId).payRules
        val today = LocalDate.now(SAO_PAULO)
        val analysis = end.plusDays(rules.long("analysisDaysAfterClose") ?: 10L)
        val rows = users.filter { it.agencyId == agencyId && it.role == "MOTORISTA" }.map { driverPeriod(agencyId, it, start, end) }
        fun total(key: String) = rows.sumOf { it.long(key) ?: 0L }
        val delivered = total("deliveredCount")
        val eligible = total("assignedCount")
        return obj(
            "periodLabel" to "$start a $end", "periodStart" to start.toString(), "periodEnd" to end.toString(),
            "periodClosed" to today.isAfter(end), "periodInAnalysis" to (today.isAfter(end) && !today.isAfter(analysis)),
            "periodFinalized" to today.isAfter(analysis), "config" to rules, "eligibleCount" to eligible,
            "deliveredCount" to delivered, "failedCount" to eligible - delivered, "successRatePermille" to permille(delivered, eligible),
            "mlBaseForecastCents" to delivered * (rules.long("mlBaseCents") ?: 0L),
            "totalDriverGrossCents" to total("grossCents"), "totalDriverReserveCents" to total("reserveCents"),
            "totalDriverNetCents" to total("netCents"), "totalDriverPaidCents" to total("paidCents"),
            "totalDriverUnpaidCents" to total("unpaidCents"), "drivers" to rows,
        )
    }

    private fun permille(part: Number, whole: Number) = if (whole.toLong() > 0) Math.round(part.toDouble() * 1000 / whole.toDouble()) else 0L

    fun managementDashboard(agencyId: String): JsonObject {
        val (start, end) = periodOf(agencyId, LocalDate.now(SAO_PAULO))
        val (prevStart, prevEnd) = periodOf(agencyId, start.minusDays(1))
        return obj("current" to dashboard(agencyId, start, end), "previous" to dashboard(agencyId, prevStart, prevEnd))
    }

    /** Pays what the driver has unpaid in the period, as one DRIVER_PAYMENT keyed by the period. */
    fun pay(manager: User, body: JsonObject): Ledger {
        val driver = driver(manager, body.req("driverId"))
        val start = body.req("periodStart")
        val end = body.req("periodEnd")
        val row = driverPeriod(manager.agencyId, driver, LocalDate.parse(start), LocalDate.parse(end))
        val unpaid = row.long("unpaidCents") ?: 0L
        if (unpaid <= 0L) throw ApiError(400, "Nada a pagar neste período.")
        val method = body.str("paymentMethod") ?: "PIX"
        return Ledger(uuid(), manager.agencyId, driver.id, periodKey(start, end), method, "DRIVER_PAYMENT", unpaid, uuid(), Instant.now())
            .also { ledger += it }
    }

    fun reversePayment(manager: User, body: JsonObject): JsonObject {
        val driver = driver(manager, body.req("driverId"))
        val key = periodKey(body.req("periodStart"), body.req("periodEnd"))
        val removed = ledger.removeAll { it.agencyId == manager.agencyId && it.driverId == driver.id && it.entryType == "DRIVER_PAYMENT" && it.packageId == key }
        if (!removed) throw ApiError(400, "Não há pagamento para desfazer neste período.")
        return obj("ok" to true)
    }

    fun driverReserves(agencyId: String): JsonObject {
        val (start, end) = periodOf(agencyId, LocalDate.now(SAO_PAULO))
        val rows = users.filter { it.agencyId == agencyId && it.role == "MOTORISTA" }.map { d ->
            val own = ledger.filter { it.agencyId == agencyId && it.driverId == d.id }
            val reserves = own.filter { it.entryType == "PNR_RESERVE" }
            val contributed = reserves.sumOf { it.amountCents }
            val used = own.filter { it.entryType == "PNR_DEBIT" }.sumOf { it.amountCents }
            val deliveries = own.filter { it.entryType == "DELIVERY_EARNING" }.map { it.packageId }.distinct().size
            val beforeStart = own.filter { it.day() < start }
            val previousBalance = beforeStart.filter { it.entryType == "PNR_RESERVE" }.sumOf { it.amountCents } -
                beforeStart.filter { it.entryType == "PNR_DEBIT" }.sumOf { it.amountCents }
            obj(
                "driverId" to d.id, "name" to d.displayName, "active" to d.active, "deliveriesCount" to deliveries,
                "reserveEntriesCount" to reserves.size, "deliveriesWithoutReserve" to (deliveries - reserves.size).coerceAtLeast(0),
                "contributedCents" to contributed, "usedByPnrCents" to used, "balanceCents" to contributed - used,
                "displayBalanceCents" to (contributed - used).coerceAtLeast(0L),
                "currentPeriodContributedCents" to reserves.filter { it.day() in start..end }.sumOf { it.amountCents },
                "balanceAsOfPreviousPeriodEndCents" to previousBalance,
                "displayBalanceAsOfPreviousPeriodEndCents" to previousBalance.coerceAtLeast(0L),
                "lastContributionAtUtc" to reserves.maxOfOrNull { it.createdAt },
            )
        }
        fun total(key: String) = rows.sumOf { it.long(key) ?: 0L }
        return obj(
            "drivers" to rows, "totalDisplayBalanceCents" to total("displayBalanceCents"),
            "totalDisplayBalanceAsOfPreviousPeriodEndCents" to total("displayBalanceAsOfPreviousPeriodEndCents"),
            "totalContributedCents" to total("contributedCents"), "totalUsedByPnrCents" to total("usedByPnrCents"),
            "currentPeriodContributedCents" to total("currentPeriodContributedCents"),
            "reservePerDeliveryCents" to agency(agencyId).payRules.long("pnrReserveCents"),
            "currentPeriodLabel" to "$start a $end",
        )
    }

    /** Counts of the agency's packages the DS formula reads: delivered, failed, at the hub, pending. */
    fun dsPreview(agencyId: String, config: JsonObject): JsonObject {
        val pkgs = packages.filter { it.agencyId == agencyId }
        return obj(
            "config" to config, "success" to pkgs.count { it.state == "ENTREGUE" },
            "failed" to pkgs.count { it.state in setOf("NAO_ENTREGUE", "DEVOLUCAO_PENDENTE", "OCORRENCIA") },
            "hub" to pkgs.count { it.custodianType == "AGENCY" }, "pending" to pkgs.count { it.custodianType == "DRIVER" },
        )
    }

    // ── Performance ─────────────────────────────────────────────────────────

    /** Returns to the agency while [driverId] held the package: that driver's failures. */
    private fun returnsHeldBy(driverId: String) = events.filter { it.heldBy == driverId && it.eventType == "DEVOLUCAO_PARA_AGENCIA" }

    /**
     * A driver's figures over the competence window (first day of the month two months back up to
     * today): deliveries credited to them, and returns to the agency while they held the package.
     */
    fun driverPerformance(driverId: String): JsonObject {
        val today = Instant.now().atZone(SAO_PAULO).toLocalDate()
        val start = today.withDayOfMonth(1).minusMonths(2)
        val startMs = start.atStartOfDay(SAO_PAULO).toInstant().toEpochMilli()
        val deliveries = packages.mapNotNull { p -> p.deliveredAt?.takeIf { p.deliveredBy == driverId && it.toEpochMilli() >= startMs } }
        val failed = returnsHeldBy(driverId).count { it.createdAt.toEpochMilli() >= startMs }
        val byDay = deliveries.groupBy { it.atZone(SAO_PAULO).toLocalDate() }
        // Pace counts days with 2+ deliveries spread over at least 15 minutes, as the app does.
        val paced = byDay.values.map { d -> d.size to (d.max().toEpochMilli() - d.min().toEpochMilli()) }.filter { it.first >= 2 && it.second >= 15 * 60_000L }
        val hours = paced.sumOf { it.second } / 3_600_000.0
        val closed = deliveries.size + failed
        return obj(
            "periodDays" to (today.toEpochDay() - start.toEpochDay() + 1), "periodStart" to start.toString(),
            "periodEnd" to today.toString(), "periodLabel" to "3 meses de competência", "processedUntil" to today.toString(),
            "successRate" to if (closed == 0) null else Math.round(deliveries.size * 1000.0 / closed) / 10.0,
            "deliveredPackages" to deliveries.size, "failedPackages" to failed,
            "packagesPerHour" to if (hours > 0) Math.round(paced.sumOf { it.first } * 10 / hours) / 10.0 else null,
            "averagePackagesPerActiveDay" to if (byDay.isEmpty()) null else Math.round(deliveries.size * 10.0 / byDay.size) / 10.0,
            "activeDays" to byDay.size,
            "last7Days" to (6 downTo 0).map { today.minusDays(it.toLong()) }
                .map { d -> obj("date" to d.toString(), "deliveredPackages" to (byDay[d]?.size ?: 0)) },
        )
    }

    companion object {
        val SAO_PAULO: ZoneId = ZoneId.of("America/Sao_Paulo")
    }
}
