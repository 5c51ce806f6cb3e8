/*
 * Builds Google Maps marker icons for a driver vehicle and a branch by drawing them onto bitmaps
 * with Android Canvas, cached in Compose. Each remember function treats a background luminance
 * below 0.5 as dark theme and picks colors from that. It sizes the bitmap from screen density with
 * a minimum pixel size, and returns null until the map is ready. Both drawing functions go through
 * createCircularMarker, which draws a shadow, a filled circle and a border, then passes canvas,
 * center and radius to a lambda that draws the glyph. If drawing or conversion throws, the caller
 * falls back to a default pin of a given hue, which itself yields null on failure.
 */
package com.sylevio.feature.driverhome.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import kotlin.math.max

@Composable
fun rememberDriverVehicleMarkerIcon(mapReady: Boolean): BitmapDescriptor? {
    val density = LocalDensity.current
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // The icon is rebuilt only when density, theme or readiness changes, so it is drawn once the
    // map becomes ready.
    return remember(density.density, isDarkTheme, mapReady) {
        if (!mapReady) return@remember null

        // The minimum size applies on low density: at density 1.0 the size is 56 px, so 72 is
        // used, while at density 2.0 it is 112 px.
        val markerSizePx = max((56.dp.value * density.density).toInt(), 72)
        createDriverVehicleMarker(
            sizePx = markerSizePx,
            backgroundColor = if (isDarkTheme) 0xFF30333A.toInt() else 0xFF20252D.toInt(),
            borderColor = if (isDarkTheme) 0xFFFFB08D.toInt() else Color.White.toArgb()
        ) ?: safeDefaultMarker(210f)
    }
}

@Composable
fun rememberBranchMarkerIcon(mapReady: Boolean): BitmapDescriptor? {
    val density = LocalDensity.current
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return remember(density.density, isDarkTheme, mapReady) {
        if (!mapReady) return@remember null

        // At density 1.0 this gives 54 px, raised to 68, and at density 3.0 it gives 162 px.
        val markerSizePx = max((54.dp.value * density.density).toInt(), 68)
        createBranchMarker(
            sizePx = markerSizePx,
            backgroundColor = if (isDarkTheme) 0xFFF59E0B.toInt() else 0xFFD97706.toInt(),
            borderColor = if (isDarkTheme) 0xFFFFF3C4.toInt() else 0xFFFFEDD5.toInt()
        ) ?: safeDefaultMarker(30f)
    }
}

/**
 * Draws a van inside the circle: a box body, a cabin with a sloped front, a window, a lower strip
 * and two wheels. All coordinates are fractions of the radius, so the shape scales with the
 * marker.
 */
private fun createDriverVehicleMarker(
    sizePx: Int,
    backgroundColor: Int,
    borderColor: Int
): BitmapDescriptor? = createCircularMarker(
    sizePx = sizePx,
    backgroundColor = backgroundColor,
    borderColor = borderColor
) { canvas, center, radius ->
    val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFF5F5F5.toInt()
    }
    val cabinSilverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFB08D.toInt()
    }
    // Window and tire parts use the circle's fill color, so they look cut out of the light body.
    val windowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
    }

    // With sizePx 100 the radius is 36, and the body spans x from 26.24 to 52.88.
    val bodyLeft = center - radius * 0.66f
    val bodyTop = center - radius * 0.34f
    val bodyRight = center + radius * 0.08f
    val bodyBottom = center + radius * 0.25f
    canvas.drawRoundRect(
        RectF(bodyLeft, bodyTop, bodyRight, bodyBottom),
        radius * 0.06f,
        radius * 0.06f,
        bodyPaint
    )

    // The cabin's front runs from 0.45r at the top down to 0.67r at center height, giving the
    // sloped windshield.
    val cabinPath = Path().apply {
        moveTo(center + radius * 0.16f, bodyTop + radius * 0.10f)
        lineTo(center + radius * 0.45f, bodyTop + radius * 0.10f)
        lineTo(center + radius * 0.67f, center)
        lineTo(center + radius * 0.67f, bodyBottom)
        lineTo(center + radius * 0.16f, bodyBottom)
        close()
    }
    canvas.drawPath(cabinPath, bodyPaint)

    val windowPath = Path().apply {
        moveTo(center + radius * 0.25f, bodyTop + radius * 0.19f)
        lineTo(center + radius * 0.40f, bodyTop + radius * 0.19f)
        lineTo(center + radius * 0.52f, center - radius * 0.02f)
        lineTo(center + radius * 0.25f, center - radius * 0.02f)
        close()
    }
    canvas.drawPath(windowPath, windowPaint)

    canvas.drawRoundRect(
        RectF(bodyLeft, center + radius * 0.18f, center + radius * 0.69f, center + radius * 0.30f),
        radius * 0.03f,
        radius * 0.03f,
        cabinSilverPaint
    )

    // Wheels are drawn after the strip so they sit on top of it, each as a dark tire with a light
    // hub.
    listOf(center - radius * 0.40f, center + radius * 0.43f).forEach { wheelCenterX ->
        canvas.drawCircle(wheelCenterX, center + radius * 0.30f, radius * 0.16f, windowPaint)
        canvas.drawCircle(wheelCenterX, center + radius * 0.30f, radius * 0.085f, bodyPaint)
    }
}

/**
 * Draws a house inside the circle: two roof lines, a rounded body and a door.
 */
private fun createBranchMarker(
    sizePx: Int,
    backgroundColor: Int,
    borderColor: Int
): BitmapDescriptor? = createCircularMarker(
    sizePx = sizePx,
    backgroundColor = backgroundColor,
    borderColor = borderColor
) { canvas, center, radius ->
    val bodyFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.White.toArgb()
    }
    val roofStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.White.toArgb()
        strokeWidth = radius * 0.08f
        style = Paint.Style.STROKE
    }

    // With radius 36, width is 36 and height is 29.52, so topY is about 29.34 and bottomY about
    // 66.53 when center is 50.
    val width = radius * 1.0f
    val height = radius * 0.82f
    val topY = center - height * 0.70f
    val bottomY = center + height * 0.56f
    val leftX = center - width / 2f
    val rightX = center + width / 2f

    // Both roof lines start at the body's top edge and meet at the peak, center x and topY.
    canvas.drawLine(leftX, center - height * 0.10f, center, topY, roofStrokePaint)
    canvas.drawLine(center, topY, rightX, center - height * 0.10f, roofStrokePaint)
    canvas.drawRoundRect(
        RectF(leftX, center - height * 0.10f, rightX, bottomY),
        radius * 0.08f,
        radius * 0.08f,
        bodyFillPaint
    )

    val doorWidth = width * 0.22f
    canvas.drawRoundRect(
        RectF(center - doorWidth / 2f, center - height * 0.02f, center + doorWidth / 2f, bottomY),
        radius * 0.06f,
        radius * 0.06f,
        roofStrokePaint.apply {
            style = Paint.Style.FILL
            color = backgroundColor
        }
    )
}

private fun createCircularMarker(
    sizePx: Int,
    backgroundColor: Int,
    borderColor: Int,
    drawContent: (Canvas, Float, Float) -> Unit
): BitmapDescriptor? {
    return runCatching {
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // For size 72, center is 36 and the radius is 25.92, leaving a margin for the 2.88 px
        // downward shadow.
        val center = sizePx / 2f
        val radius = sizePx * 0.36f

        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x33000000
        }
        canvas.drawCircle(center, center + sizePx * 0.04f, radius, shadowPaint)

        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = backgroundColor
            style = Paint.Style.FILL
        }
        canvas.drawCircle(center, center, radius, circlePaint)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = sizePx * 0.05f
        }
        // The border is inset by half its width so its outer edge lines up with the fill circle.
        // For size 72, the stroke is 3.6 wide and its radius is 24.12.
        canvas.drawCircle(center, center, radius - strokePaint.strokeWidth / 2f, strokePaint)

        // The glyph is drawn last, over the circle and border.
        drawContent(canvas, center, radius)
        BitmapDescriptorFactory.fromBitmap(bitmap)
    }.getOrNull()
}

private fun safeDefaultMarker(hue: Float): BitmapDescriptor? = runCatching {
    BitmapDescriptorFactory.defaultMarker(hue)
}.getOrNull()
