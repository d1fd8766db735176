/*
 * Draws a route on a plain Canvas with no map tiles: the start dot, the optimized stops, the
 * street path and a pan offset moved by drags. produceState starts the path as straight segments
 * between the points and replaces it with the result of StreetRouter.routeThrough. Each frame fits
 * all path points and stops into a centered square, then draws segments followed by dots.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.domain.routing.OptimizedRoute
import br.com.obnomex.logistica.domain.routing.StopPoint
import br.com.obnomex.logistica.domain.routing.StreetRouter
import br.com.obnomex.logistica.ui.common.safeStatusBar

/**
 * The route drawn over the streets (StreetRouter; straight lines between stops while no street
 * geometry came back), with the start and the stops as dots; dragging moves the map.
 */
@Composable
fun RouteMapStep(
    start: StopPoint,
    route: OptimizedRoute,
    onBack: () -> Unit,
) {
    // The start is prepended, so index 0 is always the start point; the dot loop below relies on
    // that for its larger, line-colored dot.
    val stops = listOf(start) + route.orderedStops
    // The producer restarts only when route changes. Its initial value, the straight stop-to-stop
    // list, is also what routeThrough receives.
    val path by produceState(stops.map { StreetRouter.LatLng(it.latitude, it.longitude) }, route) {
        value = StreetRouter.routeThrough(value)
    }
    // The pan survives recomposition and is added to every projected point, so the whole drawing
    // moves together; it is not reset when the route changes.
    var pan by remember { mutableStateOf(Offset.Zero) }
    // Colors are read here because MaterialTheme is only readable in composable code, and the
    // Canvas draw lambda is not composable.
    val lineColor = MaterialTheme.colorScheme.primary
    val stopColor = MaterialTheme.colorScheme.onBackground
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
            }
            Text("Mapa da rota", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        }
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Consuming each change keeps parent gesture handlers from acting on the same
                    // drag.
                    detectDragGestures { change, drag ->
                        change.consume()
                        pan += drag
                    }
                },
        ) {
            // Bounds cover both path and stops, so no dot falls outside the frame even where the
            // street path does not reach it.
            val lats = path.map { it.latitude } + stops.map { it.latitude }
            val lons = path.map { it.longitude } + stops.map { it.longitude }
            // min() throws on an empty list, but stops always holds at least the start, so these
            // lists are never empty.
            val minLat = lats.min()
            val minLon = lons.min()
            // One scale for both axes keeps the map's shape; the floor avoids dividing by zero
            // when every point coincides.
            val span = maxOf(lats.max() - minLat, lons.max() - minLon, 1e-6)
            // The drawing fills a square of 90% of the shorter side, leaving a margin of 5% of
            // that side on each edge.
            val side = minOf(size.width, size.height) * 0.9f
            // Longitude maps to x and latitude to y, flipped because screen y grows downward. On a
            // 1000×800 canvas, side is 720: the minimum latitude lands at y = (800+720)/2 = 760, a
            // full-span latitude at 40, and x starts at (1000−720)/2 = 140.
            fun toOffset(lat: Double, lon: Double) = Offset(
                (size.width - side) / 2f + ((lon - minLon) / span).toFloat() * side,
                (size.height + side) / 2f - ((lat - minLat) / span).toFloat() * side,
            ) + pan
            // Consecutive path points become segments; a one-point path draws none.
            path.zipWithNext { a, b ->
                drawLine(lineColor, toOffset(a.latitude, a.longitude), toOffset(b.latitude, b.longitude), strokeWidth = 4f)
            }
            // The start gets radius 10 in the line color, and each stop gets radius 6 in the
            // onBackground color; stops are drawn over the path.
            stops.forEachIndexed { i, s ->
                drawCircle(if (i == 0) lineColor else stopColor, radius = if (i == 0) 10f else 6f, center = toOffset(s.latitude, s.longitude))
            }
        }
    }
}
