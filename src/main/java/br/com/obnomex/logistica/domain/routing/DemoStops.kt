/*
 * Generates 95 deterministic demo stops around the Mangueirinha zone anchors, each offset from its
 * anchor and clamped to the zone.
 */
package br.com.obnomex.logistica.domain.routing

/**
 * Pontos demonstrativos em Mangueirinha/PR para simulação.
 */
object DemoStops {
    val mangueirinhaDepot: StopPoint
        get() = OperationZones.mangueirinha.depot

    fun mangueirinhaSampleStops(): List<StopPoint> {
        val zone = OperationZones.mangueirinha
        val anchors = zone.anchors
        return (1..95).map { i ->
            val anchor = anchors[(i - 1) % anchors.size]
            // Spans -3 to 3, shifting a stop up to three 0.00032-degree rows from its anchor.
            val rowOffset = ((i / anchors.size) % 7 - 3).toDouble()
            // Puts even and odd stops on opposite sides of the anchor.
            val lateralSign = if (i % 2 == 0) 1.0 else -1.0
            val raw = zone.clamp(
                anchor.latitude + rowOffset * 0.00032 + lateralSign * 0.00007,
                anchor.longitude + ((i % 5) - 2) * 0.00038 + lateralSign * 0.00005
            )
            // Only stops 40 and 76 get fixed addresses; others use the anchor name plus
            // (i*7+10)%500, e.g. i = 1 gives 17.
            val address = when (i) {
                40 -> "Rua José Burigo 469"
                76 -> "Rua Rufino Ramos do Amaral 75"
                else -> "${anchor.name} ${(i * 7 + 10) % 500}"
            }
            StopPoint(
                id = "demo-$i",
                label = if (i == 76) "Parada $i — $address" else "Parada $i",
                latitude = raw.first,
                longitude = raw.second,
                externalStopNumber = i.toString(),
                address = address,
                postalCode = if (i == 40 || i == 76) "85540524" else null
            )
        }
    }
}
