/*
 * Drives the SlideToConfirm composable with real swipes under Robolectric and counts onConfirmed
 * calls. A full drag fires it once, a short one leaves the label in place, and when the parent
 * switches its option between gestures the new confirmed label shows and the new option's action
 * runs.
 */
package com.sylevio.core.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlideToConfirmTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Swipes the knob, found by its > text, right from its centre by the given pixels, then lets
     * two seconds of clock pass so any completion settles before the count is read.
     */
    private fun swipeKnob(distance: Float): Int {
        var confirmed = 0
        rule.setContent { SlideToConfirm(label = "Desliza para entregar", onConfirmed = { confirmed++ }) }
        rule.onNodeWithText(">").performTouchInput { swipeRight(startX = centerX, endX = centerX + distance) }
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
        return confirmed
    }

    @Test
    fun fullSwipeConfirmsOnce() = assertEquals(1, swipeKnob(5_000f))

    @Test
    fun shortSwipeDoesNotConfirm() {
        assertEquals(0, swipeKnob(40f))
        rule.onNodeWithText("Desliza para entregar").assertExists()
    }

    @Test
    fun aSwipeAfterTheParentSwitchedTheOptionRunsTheNewActionAndShowsItsConfirmation() {
        // Snapshot state, so assigning option recomposes the content with new labels and a new
        // callback.
        var option by mutableStateOf("entregado")
        val confirmed = mutableListOf<String>()
        rule.setContent {
            val current = option
            SlideToConfirm(label = "Desliza para confirmar $current", confirmedLabel = "$current ✓", onConfirmed = { confirmed += current })
        }
        // A short pull first starts the knob's gesture handling, as a driver's first try does.
        rule.onNodeWithText(">").performTouchInput { swipeRight(startX = centerX, endX = centerX + 40f) }
        option = "parcial"
        rule.onNodeWithText("Desliza para confirmar parcial").assertExists()
        // With auto-advance off, time moves only through advanceTimeBy, so the confirmed label can
        // be checked partway through.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText(">").performTouchInput { swipeRight(startX = centerX, endX = centerX + 5_000f) }
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithText("parcial ✓").assertExists()
        rule.mainClock.advanceTimeBy(1_000)
        // Only the option current at the second swipe is recorded, and only once.
        assertEquals(listOf("parcial"), confirmed)
    }
}
