/*
 * Builds two vector icons on a 24x24 viewport, a back arrow and a door with an outgoing arrow, and
 * provides a Compose preview for each. Each icon is a top-level property whose getter checks a
 * private nullable backing variable, builds the ImageVector on first access, stores it there and
 * returns it, so later reads get the same instance. Both icons mix stroked outline paths with
 * solid filled shapes drawn in black.
 */
package br.com.obnomex.logistica.ui.icons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/*
 * Ícones vetoriais do app.
 *
 * Todos usam viewport 24x24; os traços têm pontas e junções arredondadas.
 * Cada ícone é construído uma única vez e guardado em cache.
 */

/**
 * Ícone vetorial que representa uma ação de voltar.
 *
 * @return ImageVector do ícone.
 */
val returnBackIcon: ImageVector
    get() {
        // A null backing value means the icon has not been built yet.
        _returnBackIcon?.let { return it }
    val icon = ImageVector.Builder(
        name = "ReturnBackIcon",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // The fill is transparent, so only the 2.2-wide rounded stroke is drawn; any tint given to
        // Icon replaces the black.
        path(
            fill = SolidColor(Color.Transparent),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2.2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(4f, 7.5f)
            lineTo(15f, 7.5f)
            // Radius 4.5 with an end offset of (0, 9) spans a full diameter, from (15, 7.5) to
            // (15, 16.5), so this is a half circle; the sweep flag makes it bulge right to x =
            // 19.5.
            arcToRelative(4.5f, 4.5f, 0f, true, true, 0f, 9f)
            // The stroke stops at x = 8.2, just inside the arrowhead base at x = 8.4, so the line
            // meets the triangle without crossing its tip.
            lineTo(8.2f, 16.5f)
        }
        // The arrowhead points left: its tip is at (3.2, 16.5) and its base runs at x = 8.4 from y
        // 13.4 to 19.6, centered on 16.5, the same height as the returning line.
        path(
            fill = SolidColor(Color.Black),
            stroke = null,
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(3.2f, 16.5f)
            lineTo(8.4f, 13.4f)
            lineTo(8.4f, 19.6f)
            close()
        }
    }.build()
        // The icon is cached before it is returned, so later reads skip the builder.
        _returnBackIcon = icon
        return icon
    }

private var _returnBackIcon: ImageVector? = null

/**
 * Pré-visualização simples do ícone para validar o desenho vetorial em isolamento.
 */
@Preview(name = "ReturnBack Icon", showBackground = true)
@Composable
private fun ReturnBackIconPreview() {
    // A 96dp dark square with a 48dp tinted icon centered in it.
    Box(
        modifier = Modifier
            .size(96.dp)
            .background(Color(0xFF0A1A14)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = returnBackIcon,
            contentDescription = "ReturnBackIcon preview",
            modifier = Modifier.size(48.dp),
            tint = Color(0xFF7DFFB3)
        )
    }
}

/**
 * Ícone vetorial que representa uma porta com seta saindo.
 *
 * @return ImageVector do ícone.
 */
val doorExitIcon: ImageVector
    get() {
        _doorExitIcon?.let { return it }
    val icon = ImageVector.Builder(
        name = "DoorExitIcon",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // The door frame is a closed rectangle from x 5 to 12 and y 4 to 20.
        path(
            fill = SolidColor(Color.Transparent),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        ) {
            moveTo(5f, 4f)
            lineTo(12f, 4f)
            lineTo(12f, 20f)
            lineTo(5f, 20f)
            close()
        }
        // The door leaf starts at the frame's right edge, and its far side is shorter (5.5 to
        // 18.5), so it looks swung open; it is left unclosed because the frame already draws the
        // hinge edge.
        path(
            fill = SolidColor(Color.Transparent),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        ) {
            moveTo(12f, 4f)
            lineTo(17.5f, 5.5f)
            lineTo(17.5f, 18.5f)
            lineTo(12f, 20f)
        }
        path(
            fill = SolidColor(Color.Black),
            stroke = null
        ) {
            // Two half arcs of radius 0.9, one going down 1.8 and one coming back up, make a full
            // circle centered at (15.2, 12.3) for the knob.
            moveTo(15.2f, 11.4f)
            arcToRelative(0.9f, 0.9f, 0f, true, true, 0f, 1.8f)
            arcToRelative(0.9f, 0.9f, 0f, true, true, 0f, -1.8f)
        }
        path(
            fill = SolidColor(Color.Transparent),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        ) {
            // The arrow shaft at y = 12 starts inside the frame and runs out past the door leaf.
            moveTo(9f, 12f)
            lineTo(20f, 12f)
        }
        path(
            fill = SolidColor(Color.Black),
            stroke = null
        ) {
            // The arrowhead tip is at (20.5, 12), and its base is at x = 16.2, spanning y 9.2 to
            // 14.8, which is centered on the shaft.
            moveTo(20.5f, 12f)
            lineTo(16.2f, 9.2f)
            lineTo(16.2f, 14.8f)
            close()
        }
    }.build()
        _doorExitIcon = icon
        return icon
    }

private var _doorExitIcon: ImageVector? = null

/**
 * Pré-visualização simples do ícone para validar o desenho vetorial em isolamento.
 */
@Preview(name = "Door Exit Icon", showBackground = true)
@Composable
private fun DoorExitIconPreview() {
    Box(
        modifier = Modifier
            .size(96.dp)
            .background(Color(0xFF0A1A14)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = doorExitIcon,
            contentDescription = "DoorExitIcon preview",
            modifier = Modifier.size(48.dp),
            tint = Color(0xFF7DFFB3)
        )
    }
}
