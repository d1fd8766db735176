package br.com.obnomex.logistica.domain.routing

import java.util.UUID
import kotlin.math.hypot

/**
 * Funde as várias fotos parciais em UM roteiro coerente.
 *
 * Abordagem:
 *   1. junta todas as projeções já alinhadas;
 *   2. ESTABILIZA: para cada foto, calcula o deslocamento médio dela vs a média global
 *      (nos pinos que aparecem em mais de uma observação) e remove esse deslocamento;
 *   3. funde cada número estável em uma única parada = média ponderada;
 *   4. gruda nas ruas reais (soft-snap) e devolve o roteiro único.
 */
object CoherentPinMerger {

    /**
     * @param aligned projeções por foto (DigitalToCityAligner.align).
     * @param roads pontos das ruas reais para o soft-snap.
     */
    fun merge(
        aligned: List<DigitalToCityAligner.AlignedPrint>,
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone,
        addressByNumber: Map<String, Pair<String, String?>> = emptyMap()
    ): List<StopPoint> {
        // Observações (coordenada projetada por foto), com o indexador de foto.
        val obs = aligned.flatMap { p ->
            p.projectedTips.map { (num, xy) ->
                Observation(num, xy.first, xy.second, p.printIndex, (p.extremity[num] ?: 0.2f).coerceIn(0.08f, 0.9f))
            }
        }
        // An empty input yields no stops; weightedMean and spreadMeters are never reached with an
        // empty group from here.
        if (obs.isEmpty()) return emptyList()

        // 1) média global por número (referência para estabilizar foto a foto)
        val global = obs.groupBy { it.number }.mapValues { (_, list) -> weightedMean(list) }

        // 2) estabiliza: drift médio de cada foto vs referência, nos números em comum
        val stabilized = aligned.flatMap { p ->
            val commonDx = p.projectedTips.keys
                .filter { obs.count { o -> o.number == it } >= 2 }
                .mapNotNull { n -> global[n]?.let { g -> p.projectedTips[n]?.let { t -> (g.first - t.first) to (g.second - t.second) } } }
            // A print sharing no number observed at least twice gets zero drift, so its
            // projections pass through unchanged.
            val dLat = if (commonDx.isNotEmpty()) commonDx.map { it.first }.average() else 0.0
            val dLon = if (commonDx.isNotEmpty()) commonDx.map { it.second }.average() else 0.0
            // Each print's drift is the average gap between the global means and its own tips, so
            // adding it moves the whole print toward the reference.
            p.projectedTips.map { (num, xy) ->
                Observation(
                    number = num,
                    latitude = xy.first + dLat,
                    longitude = xy.second + dLon,
                    printIndex = p.printIndex,
                    extremityWeight = (p.extremity[num] ?: 0.2f).coerceIn(0.08f, 0.9f)
                )
            }
        }

        // 3) funde por número: média ponderada (número distinto ⇒ parada distinta)
        val fused = stabilized.groupBy { it.number }
            .mapValues { (_, list) -> weightedMean(list) }

        // 4) grude nas ruas → parada única; propaga o endereço de addressByNumber
        // quando houver.
        val sequence = fused.entries.sortedBy { it.key.toIntOrNull() ?: if (it.key.startsWith("a")) 10_000 + (it.key.drop(1).toIntOrNull() ?: 0) else Int.MAX_VALUE }
        // Numeric labels come first in numeric order, then "a"-prefixed labels from 10000 upward,
        // then anything else at Int.MAX_VALUE.
        return sequence.map { (num, pos) ->
            val (lat, lon) = zone.clamp(pos.first, pos.second)
            // Clamping to the zone happens before snapping, so the snap search starts from a point
            // inside the zone.
            val snapped = OsmStreetSnapper.softSnap(lat, lon, roads, 0.00032)
            val address = addressByNumber[num]
            // Counts observations across all prints, so a number seen in three prints gives
            // "coherent:3".
            val votes = stabilized.count { it.number == num } // quantas observações tiveram o mesmo número
            StopPoint(
                id = UUID.randomUUID().toString(),
                label = when {
                    // The address only appears in the name when its street text is present; a
                    // postal code alone does not change the name.
                    address?.first != null -> "Parada $num — ${address.first}"
                    num.startsWith("a") -> "Pino ·"
                    else -> "Parada $num"
                },
                latitude = snapped.first,
                longitude = snapped.second,
                externalStopNumber = num,
                address = address?.first,
                postalCode = address?.second,
                // sinaliza para a tela quando o mesmo pino veio de várias observações (fusão)
                sourceHint = if (votes > 1) "coherent:${votes}" else null
            )
        }
    }

    /** Média ponderada pela pontuação de extremidade. */
    private fun weightedMean(group: List<Observation>): Pair<Double, Double> {
        var sw = 0.0; var slat = 0.0; var slon = 0.0
        for (o in group) {
            // Extremity is clamped to 0.08..0.9 upstream, so each weight lies in 0.23..1.05 and sw
            // is positive for any non-empty group.
            val w = 0.15 + o.extremityWeight // piso 0.15 para que nenhuma observação tenha peso nulo
            slat += o.latitude * w; slon += o.longitude * w; sw += w
        }
        // This branch only runs for an empty group, where first() throws; with the weights above,
        // sw is never zero otherwise.
        return if (sw <= 0) group.first().let { it.latitude to it.longitude }
        else slat / sw to slon / sw
    }

    /** Dispersão aproximada (m) das observações de um número em torno da média ponderada (1° ≈ 111 km). */
    fun spreadMeters(group: List<Observation>): Double {
        if (group.size < 2) return 0.0
        val (mlat, mlon) = weightedMean(group)
        // Takes the largest distance in degrees, not the mean, times 111000; for example 0.0001°
        // becomes about 11 m. Longitude is not scaled by latitude.
        return group.maxOf { hypot(it.latitude - mlat, it.longitude - mlon) } * 111_000.0
    }

    data class Observation(val number: String, val latitude: Double, val longitude: Double, val printIndex: Int, val extremityWeight: Float)
}
