/*
 * Renders a problem-report form whose state lives entirely in caller-owned MutableState holders,
 * so the caller reads the chosen delivery id, problem type and comment after each edit. Both
 * dropdowns follow one pattern: tapping the label sets its show flag to true, picking an item
 * writes the selection and sets the flag to false, and dismissing only clears the flag. Typing a
 * comment clears any feedback message. The two Columns and the widgets after them are emitted
 * directly into whatever layout the caller places this in.
 */
package com.sylevio.appchofer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.domain.model.DeliveryStop

@Composable
internal fun ReportProblemFormContent(
    comment: MutableState<String>,
    feedback: MutableState<String?>,
    deliveries: List<DeliveryStop>,
    selectedDelivery: MutableState<String?>,
    showDeliveryMenu: MutableState<Boolean>,
    selectedProblem: MutableState<String>,
    showProblemMenu: MutableState<Boolean>,
    problemTypes: List<String>
) {
    Column {
        Text(text = "Entrega relacionada", style = MaterialTheme.typography.labelLarge)
        // selectedDelivery holds the id of the chosen delivery
        val selectedDeliveryLabel = deliveries
            .firstOrNull { it.id == selectedDelivery.value }
            ?.let { delivery -> "${delivery.folio} · ${delivery.customerName}" }
            ?: "Sin asociar"
        // When no delivery id matches, including a null selection or an id not in deliveries, the
        // label falls back to "Sin asociar". For example, a stop with folio F1 and customer C
        // shows "F1 · C".
        Text(
            text = selectedDeliveryLabel,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showDeliveryMenu.value = true }
                .padding(vertical = 12.dp)
        )
        DropdownMenu(
            expanded = showDeliveryMenu.value,
            onDismissRequest = { showDeliveryMenu.value = false }
        ) {
            // Each item uses the same folio and customer text as the label, but picking one stores
            // only its id.
            deliveries.forEach { delivery ->
                DropdownMenuItem(
                    text = { Text("${delivery.folio} · ${delivery.customerName}") },
                    onClick = {
                        selectedDelivery.value = delivery.id
                        showDeliveryMenu.value = false
                    }
                )
            }
        }
    }
    Column {
        Text(text = "Tipo de problema", style = MaterialTheme.typography.labelLarge)
        // The selected problem is shown exactly as stored, so an initial value does not need to
        // appear in problemTypes.
        Text(
            text = selectedProblem.value,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showProblemMenu.value = true }
                .padding(vertical = 12.dp)
        )
        DropdownMenu(
            expanded = showProblemMenu.value,
            onDismissRequest = { showProblemMenu.value = false }
        ) {
            problemTypes.forEach { problem ->
                DropdownMenuItem(
                    text = { Text(problem) },
                    onClick = {
                        selectedProblem.value = problem
                        showProblemMenu.value = false
                    }
                )
            }
        }
    }
    // Setting feedback to null on each keystroke hides an earlier message as soon as the comment
    // changes.
    OutlinedTextField(
        value = comment.value,
        onValueChange = {
            comment.value = it
            feedback.value = null
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Comentario del chofer") },
        minLines = 3
    )
    DriverFilledButton(
        text = "Preparar reporte",
        onClick = {
            feedback.value = "No existe un endpoint disponible en backend para enviar esta incidencia desde Android. La pantalla quedó lista y solo falta conectar el endpoint."
        }
    )
    // A non-null feedback is shown below the button in the error color, and null renders nothing.
    feedback.value?.let { message ->
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error
        )
    }
}
