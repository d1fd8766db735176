/*
 * Computes the home-screen operation counts using São Paulo day boundaries. It also produces a
 * flow that re-emits the start of the day after each midnight, and it merges server counts with
 * the local sync queue. offlineAdjustmentsFromPending compares queued (type, enqueue time) pairs
 * against a start-of-day value from startOfTodayEpochMs or the flow, and mergeOnline applies the
 * result to server and local counts. combine builds counts from separate query results.
 */
package br.com.obnomex.logistica.domain.home

import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object GerenciaHomeCounts {

    /**
     * A fixed zone keeps "today" on São Paulo time whatever the device's default zone is.
     */
    val ZONE_SP: ZoneId = ZoneId.of("America/Sao_Paulo")

    fun startOfTodayEpochMs(nowEpochMs: Long = System.currentTimeMillis()): Long {
        return Instant.ofEpochMilli(nowEpochMs)
            .atZone(ZONE_SP)
            .toLocalDate()
            .atStartOfDay(ZONE_SP)
            .toInstant()
            .toEpochMilli()
    }

    fun millisUntilNextMidnight(nowEpochMs: Long = System.currentTimeMillis()): Long {
        val today = Instant.ofEpochMilli(nowEpochMs).atZone(ZONE_SP).toLocalDate()
        val nextDayStart = today.plusDays(1)
            .atStartOfDay(ZONE_SP)
            .toInstant()
            .toEpochMilli()
        // The result is kept at 1 or more, so the delay is positive; at 23:59:59.500 local time it
        // returns 500.
        return (nextDayStart - nowEpochMs).coerceAtLeast(1L)
    }

    /** Emite "início do dia" no fuso SP e atualiza ao virar o dia. */
    fun observeStartOfTodayEpochMs(nowEpochMs: () -> Long = System::currentTimeMillis): Flow<Long> = flow {
        while (true) {
            // The clock is read once per iteration, so the emitted day and the wait come from the
            // same instant.
            val now = nowEpochMs()
            emit(startOfTodayEpochMs(now))
            // The flow wakes at or just after midnight, so the next iteration reads the new day
            // and emits its start.
            delay(millisUntilNextMidnight(now))
        }
    }

    /** Combina contagens em [GerenciaOperationCounts]; `pending` = `openPnr` + `awaitingAction`. */
    fun combine(
        atAgency: Int,
        withDrivers: Int,
        deliveredToday: Int,
        openPnr: Int,
        awaitingAction: Int,
    ): GerenciaOperationCounts =
        GerenciaOperationCounts(
            atAgency = atAgency,
            withDrivers = withDrivers,
            deliveredToday = deliveredToday,
            pending = openPnr + awaitingAction,
        )

    /**
     * Null means the value is not ready yet, instead of showing a count.
     */
    fun displayOrNull(ready: Boolean, value: Int): String? =
        if (ready) value.toString() else null

    fun isCustodySyncType(type: String): Boolean = type in CUSTODY_SYNC_TYPES

    fun isDeliverySyncType(type: String): Boolean = type in DELIVERY_SYNC_TYPES

    /**
     * Ajusta a vista **remota** quando ainda existem pendências de fila.
     *
     * - **Custódia** (`ASSIGN_TO_DRIVER`, `REMOVE_FROM_AGENCY`, etc.): usa `atAgency`, `withDrivers`
     *   e `pending` de [local], quando disponível.
     * - **Entrega** (`DELIVERY_CONFERENCE`, `HUB_CONFIRM_DELIVERY`): soma entregas de hoje ainda na
     *   fila ao `deliveredToday` do servidor.
     *
     * Sem [server], devolve [local].
     */
    fun mergeOnline(
        server: GerenciaOperationCounts?,
        local: GerenciaOperationCounts?,
        offline: GerenciaOfflineAdjustments,
    ): GerenciaOperationCounts? {
        if (server == null) return local
        // Local custody fields replace the server's only while custody ops are queued and local
        // counts exist.
        val base = if (offline.hasPendingCustodyOps && local != null) local else server
        return GerenciaOperationCounts(
            atAgency = base.atAgency,
            withDrivers = base.withDrivers,
            deliveredToday = server.deliveredToday + offline.unsyncedDeliveredToday.coerceAtLeast(0),
            pending = base.pending,
        )
    }

    fun offlineAdjustmentsFromPending(
        pendingOps: List<Pair<String, Long>>,
        startOfDayEpochMs: Long,
    ): GerenciaOfflineAdjustments {
        var hasCustody = false
        var unsyncedDelivered = 0
        // Each pair is (sync type, enqueue time in epoch ms); an empty list gives no custody ops
        // and zero deliveries.
        for ((type, enqueuedAtEpochMs) in pendingOps) {
            if (isCustodySyncType(type)) hasCustody = true
            // Only deliveries enqueued at or after the start of day count, so one queued yesterday
            // is excluded.
            if (isDeliverySyncType(type) && enqueuedAtEpochMs >= startOfDayEpochMs) {
                unsyncedDelivered += 1
            }
        }
        return GerenciaOfflineAdjustments(
            hasPendingCustodyOps = hasCustody,
            unsyncedDeliveredToday = unsyncedDelivered,
        )
    }

    /**
     * The two sets share no type, so each op counts as custody, delivery or neither.
     */
    private val CUSTODY_SYNC_TYPES = setOf(
        "RECEIVE_AT_AGENCY",
        "RETURN_TO_AGENCY",
        "ASSIGN_TO_DRIVER",
        "CUSTODY_TRANSFER",
        "CANCEL_DELIVERY",
        "REMOVE_FROM_AGENCY",
    )

    private val DELIVERY_SYNC_TYPES = setOf(
        "DELIVERY_CONFERENCE",
        "HUB_CONFIRM_DELIVERY",
    )
}
