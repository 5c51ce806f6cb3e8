/*
 * Draws a full-width text button that sets the caller's showTrackingRecovery state to true when
 * clicked. Whatever reads that state decides what to show.
 */
package com.sylevio.appchofer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
private fun TrackingRecoveryButton(
    showTrackingRecovery: MutableState<Boolean>
) {
    TextButton(
        onClick = remember {
            {
                // This only ever sets the flag to true; clearing it is left to the state's owner.
                showTrackingRecovery.value = true
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Recuperar seguimiento")
    }
}
