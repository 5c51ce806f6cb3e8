/*
 * A Compose slide-to-confirm control: a round knob is dragged along a pill-shaped track, and
 * releasing it past 70% of its travel confirms the action. The raw drag offset is kept in pixels
 * as state, and a separately animated copy of it positions the knob and drives the fill width and
 * colour. The track's measured width sets the maximum travel, so gestures do nothing until the
 * first layout. On confirmation the knob locks at the end and shows the confirmed label, then
 * after a delay the callback runs and everything resets.
 */
package com.sylevio.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SlideToConfirm(
    label: String,
    modifier: Modifier = Modifier,
    confirmedLabel: String = "Accion confirmada ✓",
    onConfirmed: () -> Unit,
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Remembered so the same spring spec is reused on every recomposition.
    val springSpec = remember { spring<Float>(dampingRatio = 0.82f, stiffness = 180f) }
    val sliderHeight = 72.dp
    val knobSize = 60.dp
    val horizontalPadding = 6.dp
    val knobSizePx = with(density) { knobSize.toPx() }
    val horizontalPaddingPx = with(density) { horizontalPadding.toPx() }
    // Stays 0 until onSizeChanged reports a width, which keeps maxOffsetPx at 0 and makes every
    // gesture handler return early.
    var containerWidthPx by remember { mutableFloatStateOf(0f) }
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    var isConfirmed by remember { mutableStateOf(false) }
    var thresholdReached by remember { mutableStateOf(false) }
    // Keyed on label, so a new label from the caller replaces whatever text is currently shown.
    var currentLabel by remember(label) { mutableStateOf(label) }
    // The release coroutine calls this after a delay, so it must read the newest callback rather
    // than the one captured when the drag began.
    val latestOnConfirmed by rememberUpdatedState(onConfirmed)

    // Travel is the track width minus the knob and both side paddings, e.g. 360px − 180px − 2×18px
    // = 144px at density 3; narrow tracks clamp to 0.
    val maxOffsetPx = (containerWidthPx - knobSizePx - horizontalPaddingPx * 2f).coerceAtLeast(0f)
    // With 144px of travel the knob must pass 144 × 0.70 = 100.8px to confirm.
    val thresholdOffsetPx = (maxOffsetPx * ActivationThresholdFraction).coerceAtLeast(0f)
    // Snap while dragging so the knob tracks the finger exactly, and spring once released so it
    // glides to the end or back to the start.
    val animatedOffset by animateFloatAsState(
        targetValue = dragOffsetPx,
        animationSpec = if (isDragging) snap() else springSpec,
        label = "slide-offset",
    )
    // Derived from the animated offset, so the fill and colour follow the spring-back; the zero
    // check avoids dividing by zero before measurement.
    val progress = if (maxOffsetPx == 0f) 0f else (animatedOffset / maxOffsetPx).coerceIn(0f, 1f)
    // Two segments: grey to amber over the first half, amber to green over the second; progress
    // 0.75 gives fraction (0.75 − 0.5) / 0.5 = 0.5 between amber and green.
    val backgroundColor = when {
        progress <= 0.5f -> lerp(
            start = Color(0xFF9E9E9E),
            stop = Color(0xFFFBC02D),
            fraction = progress / 0.5f,
        )
        else -> lerp(
            start = Color(0xFFFBC02D),
            stop = Color(0xFF2E7D32),
            fraction = (progress - 0.5f) / 0.5f,
        )
    }
    val animatedBackgroundColor by animateColorAsState(
        targetValue = backgroundColor,
        label = "slide-progress-color",
    )

    // When the track shrinks, the stored offset is clamped so the knob cannot sit past the new
    // end.
    LaunchedEffect(maxOffsetPx) {
        if (dragOffsetPx > maxOffsetPx) {
            dragOffsetPx = maxOffsetPx
        }
    }

    // Outer track; its measured width feeds containerWidthPx and therefore every travel value.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(sliderHeight)
            .clip(RoundedCornerShape(999.dp))
            .graphicsLayer { alpha = if (isDragging) 0.96f else 1f }
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
            .onSizeChanged { containerWidthPx = it.width.toFloat() },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The fill covers the same fraction of the track width as the knob's progress.
        Box(
            modifier = Modifier
                .fillMaxWidth(progress)
                .height(sliderHeight)
                .clip(RoundedCornerShape(999.dp))
                .background(animatedBackgroundColor.copy(alpha = 0.28f)),
        )
        Text(
            text = currentLabel,
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The offset is applied in the placement phase, so it follows the animated value.
        Box(
            modifier = Modifier
                .padding(start = horizontalPadding)
                .offset { IntOffset(animatedOffset.roundToInt(), 0) }
                .size(knobSize)
                .shadow(if (isDragging) 16.dp else 8.dp, CircleShape)
                .clip(CircleShape)
                .background(animatedBackgroundColor)
                .pointerInput(maxOffsetPx, thresholdOffsetPx, isConfirmed, label, confirmedLabel) {
                    // The pointerInput keys restart this detector whenever travel, threshold,
                    // confirmation state or labels change, so the handlers see current values.
                    detectDragGestures(
                        onDragStart = {
                            if (!isConfirmed && maxOffsetPx != 0f) {
                                isDragging = true
                                // Seeded from the current progress, so the crossing haptic in
                                // onDrag fires only on a fresh crossing.
                                thresholdReached = progress >= ActivationThresholdFraction
                            }
                        },
                        onDragEnd = {
                            if (!isConfirmed && maxOffsetPx != 0f) {
                                isDragging = false
                                // Runs in the composition scope, so the delay does not block
                                // gesture handling and continues after pointerInput restarts
                                // because isConfirmed changed.
                                scope.launch {
                                    // Compares the raw offset, not the animated one, against the
                                    // threshold.
                                    if (dragOffsetPx >= thresholdOffsetPx) {
                                        // Setting this first makes onDrag ignore further drags
                                        // while the confirmation plays out.
                                        isConfirmed = true
                                        dragOffsetPx = maxOffsetPx
                                        currentLabel = confirmedLabel
                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        // Holds the knob at the end with the confirmed label for
                                        // 1.2 seconds before the caller is notified.
                                        delay(ConfirmationDelayMs)
                                        latestOnConfirmed()
                                        // After the callback the state resets, and the spring
                                        // carries the knob back to the start.
                                        isConfirmed = false
                                        thresholdReached = false
                                        dragOffsetPx = 0f
                                        currentLabel = label
                                    } else {
                                        // Short of the threshold the knob springs back with no
                                        // confirmation.
                                        dragOffsetPx = 0f
                                    }
                                    if (!isConfirmed) {
                                        currentLabel = label
                                    }
                                }
                            }
                        },
                        onDragCancel = {
                            if (!isConfirmed && maxOffsetPx != 0f) {
                                // A cancelled gesture resets at once and never confirms, whatever
                                // the offset.
                                isDragging = false
                                thresholdReached = false
                                dragOffsetPx = 0f
                                currentLabel = label
                            }
                        },
                        onDrag = { change, dragAmount ->
                            if (isConfirmed || maxOffsetPx == 0f) {
                                // Drags are ignored while confirmed or before the track has any
                                // travel.
                                return@detectDragGestures
                            }
                            change.consume()
                            dragOffsetPx = (dragOffsetPx + dragAmount.x).coerceIn(0f, maxOffsetPx)
                            if (dragOffsetPx >= thresholdOffsetPx && !thresholdReached) {
                                thresholdReached = true
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            } else if (dragOffsetPx < thresholdOffsetPx) {
                                thresholdReached = false
                            }
                        },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Arrow glyph drawn on the knob.
            Text(
                text = ">",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = Color.White,
            )
        }
    }
}

/**
 * Fraction of the maximum travel the knob must reach to confirm.
 */
private const val ActivationThresholdFraction = 0.70f
/**
 * Milliseconds between showing the confirmed state and calling onConfirmed.
 */
private const val ConfirmationDelayMs = 1_200L
