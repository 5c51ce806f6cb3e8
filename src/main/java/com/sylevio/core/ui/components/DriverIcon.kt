/*
 * Draws a 24 dp line icon on a Canvas, picking a fixed shape by DriverIconKind. Every shape is
 * written on a 24-unit grid and scaled to the canvas before drawing. Each kind combines circles,
 * arcs and paths. The paths are built through drawOutline, which strokes them with the shared tint
 * and stroke.
 */
package com.sylevio.core.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Dibuja un icono con el contorno lineal del estilo Driver. */
@Composable
fun DriverIcon(
    kind: DriverIconKind,
    modifier: Modifier = Modifier,
    description: String? = null,
    tint: Color = LocalContentColor.current,
) {
    Canvas(
        modifier = modifier
            .size(24.dp)
            .semantics {
                // With a null description no contentDescription is set, so the icon adds no spoken
                // label.
                if (description != null) {
                    contentDescription = description
                }
            },
    ) {
        // Las coordenadas de los trazos están en una rejilla de 24x24.
        val scaleX = size.width / 24f
        // X and Y scale separately, so a non-square canvas stretches the shape: a 48x24 px canvas
        // gives scaleX 2 and scaleY 1.
        val scaleY = size.height / 24f
        // The pivot at Offset.Zero keeps grid point (0,0) on the canvas's top-left corner, so grid
        // and canvas coordinates line up.
        scale(scaleX = scaleX, scaleY = scaleY, pivot = Offset.Zero) {
            // The width is in grid units and is scaled too: at a scale of 2 it becomes 3.4 px.
            val stroke = Stroke(width = 1.7f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            when (kind) {
                DriverIconKind.HOME -> drawOutline(tint, stroke) {
                    moveTo(3f, 10f)
                    lineTo(12f, 3f)
                    lineTo(21f, 10f)
                    // moveTo starts a new subpath, so the walls are not joined to the end of the
                    // roof line.
                    moveTo(5f, 9f)
                    lineTo(5f, 21f)
                    lineTo(10f, 21f)
                    lineTo(10f, 14f)
                    lineTo(14f, 14f)
                    lineTo(14f, 21f)
                    lineTo(19f, 21f)
                    lineTo(19f, 9f)
                }

                // The path starts at x=9 and ends at x=15, just outside the circle edges at x=8.5
                // and x=15.5, leaving small gaps around each circle.
                DriverIconKind.ROUTE -> {
                    drawCircle(tint, radius = 2.5f, center = Offset(6f, 18f), style = stroke)
                    drawCircle(tint, radius = 2.5f, center = Offset(18f, 6f), style = stroke)
                    drawOutline(tint, stroke) {
                        moveTo(9f, 18f)
                        lineTo(17f, 18f)
                        // Both control points sit at x=22, so the line turns back from y=18 to
                        // y=12 in a rounded bend on the right.
                        cubicTo(22f, 18f, 22f, 12f, 17f, 12f)
                        lineTo(7f, 12f)
                        cubicTo(2f, 12f, 2f, 6f, 7f, 6f)
                        lineTo(15f, 6f)
                    }
                }

                DriverIconKind.ACCOUNT -> {
                    drawCircle(tint, radius = 3.5f, center = Offset(12f, 7f), style = stroke)
                    drawOutline(tint, stroke) {
                        moveTo(4f, 21f)
                        // The control points at y=11 lift the curve's middle to y=13.5 (0.125*21 +
                        // 0.75*11 + 0.125*21). That leaves a gap of 3 below the head, whose bottom
                        // is at 7+3.5=10.5.
                        cubicTo(4f, 11f, 20f, 11f, 20f, 21f)
                    }
                }

                DriverIconKind.SYNC -> {
                    // Angles run clockwise from the positive x axis with y pointing down, so 205°
                    // to 355° is the upper arc. The next arc, 25° to 175°, is the lower one,
                    // leaving 30° gaps at right and left.
                    drawArc(
                        color = tint,
                        startAngle = 205f,
                        sweepAngle = 150f,
                        useCenter = false,
                        topLeft = Offset(4f, 4f),
                        size = Size(16f, 16f),
                        style = stroke,
                    )
                    drawArc(
                        color = tint,
                        startAngle = 25f,
                        sweepAngle = 150f,
                        useCenter = false,
                        topLeft = Offset(4f, 4f),
                        size = Size(16f, 16f),
                        style = stroke,
                    )
                    // These two separate subpaths draw the arrowheads beside the right and left
                    // gaps between the arcs.
                    drawOutline(tint, stroke) {
                        moveTo(20f, 5f)
                        lineTo(20f, 11f)
                        lineTo(15f, 9f)
                        moveTo(4f, 19f)
                        lineTo(4f, 13f)
                        lineTo(9f, 15f)
                    }
                }

                DriverIconKind.NOTIFICATIONS -> drawOutline(tint, stroke) {
                    moveTo(5f, 17f)
                    lineTo(7f, 14f)
                    lineTo(7f, 9f)
                    cubicTo(7f, 2f, 17f, 2f, 17f, 9f)
                    lineTo(17f, 14f)
                    lineTo(19f, 17f)
                    // close() joins (19,17) back to (5,17), forming the bell's base.
                    close()
                    moveTo(10f, 20f)
                    // The control point at y=23 pulls the clapper curve down to y=21.5 at its
                    // middle.
                    quadraticTo(12f, 23f, 14f, 20f)
                }

                DriverIconKind.MAP -> drawOutline(tint, stroke) {
                    moveTo(3f, 5f)
                    lineTo(9f, 3f)
                    lineTo(15f, 6f)
                    lineTo(21f, 4f)
                    lineTo(21f, 19f)
                    lineTo(15f, 21f)
                    lineTo(9f, 18f)
                    lineTo(3f, 20f)
                    // close() joins (3,20) back to (3,5); the next two subpaths draw the fold
                    // lines at x=9 and x=15.
                    close()
                    moveTo(9f, 3f)
                    lineTo(9f, 18f)
                    moveTo(15f, 6f)
                    lineTo(15f, 21f)
                }

                DriverIconKind.SUPPORT -> {
                    drawCircle(tint, radius = 9f, center = Offset(12f, 12f), style = stroke)
                    drawOutline(tint, stroke) {
                        moveTo(9f, 8f)
                        cubicTo(9f, 4f, 17f, 5f, 15f, 10f)
                        quadraticTo(12f, 12f, 12f, 14f)
                    }
                    // No style is passed, so this dot is filled rather than stroked.
                    drawCircle(tint, radius = 0.9f, center = Offset(12f, 18f))
                }

                // The chevron points right, with its tip at (16,12).
                DriverIconKind.CHEVRON -> drawOutline(tint, stroke) {
                    moveTo(9f, 5f)
                    lineTo(16f, 12f)
                    lineTo(9f, 19f)
                }
            }
        }
    }
}

/** Construye un trazo con [block] y lo dibuja con el color y el trazo dados. */
private fun DrawScope.drawOutline(tint: Color, stroke: Stroke, block: Path.() -> Unit) {
    // A new Path is built on each call, so nothing carries over between shapes or draws.
    val path = Path().apply(block)
    drawPath(path = path, color = tint, style = stroke)
}

/** Iconos disponibles para [DriverIcon]. */
enum class DriverIconKind { HOME, ROUTE, ACCOUNT, SYNC, NOTIFICATIONS, MAP, SUPPORT, CHEVRON }
