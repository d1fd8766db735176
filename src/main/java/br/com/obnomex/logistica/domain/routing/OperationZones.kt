/*
 * Holds the fixed set of operation zones, here only Mangueirinha, and resolves zones by id or
 * falls back to a default.
 */
package br.com.obnomex.logistica.domain.routing

object OperationZones {

    /**
     * The urban-core box lies inside the outer box, and the depot and every anchor lie inside the
     * urban core. So clampToUrbanCore leaves them unchanged, while a point at latitude -25.955 is
     * pulled to -25.9485.
     */
    val mangueirinha = OperationZone(
        id = "mangueirinha-pr",
        displayName = "Mangueirinha",
        minLat = -25.9605,
        maxLat = -25.9265,
        minLon = -52.1945,
        maxLon = -52.1525,
        depot = StopPoint(
            id = "depot-mangueirinha",
            label = "Partida — Mangueirinha",
            latitude = -25.94210,
            longitude = -52.17430,
            address = "Centro, Mangueirinha - PR"
        ),
        anchors = listOf(
            MapAnchor("Centro", -25.94210, -52.17430),
            MapAnchor("R. Carlos Gomes", -25.94080, -52.17250),
            MapAnchor("R. Valêncio Dias", -25.94150, -52.17350),
            MapAnchor("R. Monte Castelo", -25.94250, -52.17200),
            MapAnchor("R. Rui Barbosa", -25.94120, -52.17100),
            MapAnchor("R. Gonçalves Dias", -25.94350, -52.17320),
            MapAnchor("R. Getúlio Vargas", -25.94400, -52.17600),
            MapAnchor("Av. Iguaçu", -25.94300, -52.17500),
            MapAnchor("R. José Búrigo", -25.94280, -52.17050),
            MapAnchor("R. Castro Alves", -25.94100, -52.17550),
            MapAnchor("R. Dom Pedro II", -25.94050, -52.17400),
            MapAnchor("R. Saldanha Marinho", -25.94380, -52.17180),
            MapAnchor("R. João Antonio Brandalize", -25.94550, -52.16850),
            MapAnchor("Rua Rufino Ramos do Amaral", -25.94480, -52.16980)
        ),
        stateName = "Paraná",
        urbanCoreMinLat = -25.9485,
        urbanCoreMaxLat = -25.9365,
        urbanCoreMinLon = -52.1825,
        urbanCoreMaxLon = -52.1645
    )

    /**
     * Only "mangueirinha-pr" matches. Any other id, including an empty one, returns null, so
     * callers must handle the missing-zone case themselves or use default().
     */
    fun byId(id: String): OperationZone? = when (id) {
        mangueirinha.id -> mangueirinha
        else -> null
    }

    /**
     * Returns the same shared instance as byId, not a copy, so callers derive variants through
     * copy-based methods such as toBoundingPadding.
     */
    fun default(): OperationZone = mangueirinha
}
