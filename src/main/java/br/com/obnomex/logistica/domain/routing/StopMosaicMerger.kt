package br.com.obnomex.logistica.domain.routing

/**
 * Junta paradas lidas em várias fotos do mosaico do mapa: mesmo número de parada entre fotos vira um único ponto;
 * paradas sem número entram só se não estiverem perto de um ponto já aceito.
 */
object StopMosaicMerger {

    /**
     * Output keeps numbered stops in first-seen order, then appends unnamed stops that survive the
     * proximity check; an empty input yields an empty list.
     */
    fun merge(batches: List<List<StopPoint>>): List<StopPoint> {
        if (batches.isEmpty()) return emptyList()
        val byNum = linkedMapOf<String, StopPoint>()
        val unnamed = mutableListOf<StopPoint>()
        for (batch in batches) {
            for (p in batch) {
                // Whitespace is trimmed so " 7" and "7" merge, and a blank number counts as
                // unnamed.
                val number = p.externalStopNumber?.trim()?.takeIf { it.isNotEmpty() }
                if (number == null) {
                    unnamed.add(p)
                } else {
                    val prev = byNum[number]
                    byNum[number] = if (prev == null) p else preferRicher(prev, p)
                }
            }
        }
        val out = byNum.values.toMutableList()
        // Unnamed stops are checked against accepted ones too, so two close unnamed stops collapse
        // to the first seen.
        outer@ for (u in unnamed) {
            for (e in out) {
                if (near(e, u)) continue@outer
            }
            out.add(u)
        }
        return out
    }

    private fun preferRicher(a: StopPoint, b: StopPoint): StopPoint {
        // Address and pixels weigh 2, postal code and nonzero coordinates 1, for example address
        // plus postal code gives 3.
        fun score(s: StopPoint) =
            (if (!s.address.isNullOrBlank()) 2 else 0) +
                (if (!s.postalCode.isNullOrBlank()) 1 else 0) +
                (if (s.pixelX != null && s.pixelY != null) 2 else 0) +
                (if (s.latitude != 0.0 || s.longitude != 0.0) 1 else 0)
        // Em empate fica o ponto já conhecido; os campos vazios são completados pelo outro.
        val (base, add) = if (score(a) >= score(b)) a to b else b to a
        // Only null fields are filled from the other point; blank strings are kept, and
        // coordinates always come from the winner.
        return base.copy(
            address = base.address ?: add.address,
            postalCode = base.postalCode ?: add.postalCode,
            pixelX = base.pixelX ?: add.pixelX,
            pixelY = base.pixelY ?: add.pixelY,
            sourceImageUri = base.sourceImageUri ?: add.sourceImageUri,
            label = if (!base.address.isNullOrBlank() && base.externalStopNumber != null) {
                "Parada ${base.externalStopNumber} — ${base.address}"
            } else {
                base.label
            },
        )
    }

    /** Perto: menos de 40 px na foto ou menos de 40 m em linha reta. */
    private fun near(a: StopPoint, b: StopPoint): Boolean {
        if (a.sourceImageUri == b.sourceImageUri &&
            a.pixelX != null && a.pixelY != null && b.pixelX != null && b.pixelY != null
        ) {
            val dx = a.pixelX - b.pixelX
            val dy = a.pixelY - b.pixelY
            // Squared distance is compared to avoid a square root, for example dx 30 and dy 30
            // gives 1800, under 1600 fails.
            if (dx * dx + dy * dy < 40f * 40f) return true
        }
        // Runs when pixels are missing, from different photos or farther apart; 0.04 km is 40 m.
        return Haversine.distanceKm(a, b) < 0.04
    }
}
