/*
 * Renders one stop of the driver's home carousel as a Material 3 card: a header row with the
 * status and a stop counter, a details block built from the HomeDeliveryCard fields, and a
 * full-width button. The button sends the card's deliveryId back through onDeliveryClick. Every
 * text comes from the card argument except the counter's total, which is read from
 * state.value.deliveries.
 */
package com.sylevio.feature.driverhome.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.feature.driverhome.viewmodel.HomeDeliveryCard
import com.sylevio.feature.driverhome.viewmodel.HomeScreenState

/**
 * One pager page of the home carousel: the stop's card, with the stop counter read from state.
 */
@Composable
fun DeliveryCard(
    card: HomeDeliveryCard,
    onDeliveryClick: (String) -> Unit,
    page: Int,
    state: State<HomeScreenState>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the status label all width the counter does not need, pushing
                // the counter to the right edge at its natural width.
                Text(
                    text = card.statusLabel,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.weight(1f),
                )
                // page is zero-based, so page 0 with four deliveries reads "Parada 1 de 4";
                // reading state.value inside composition makes this text recompose when the
                // deliveries list changes.
                Text(
                    text = "Parada ${page + 1} de ${state.value.deliveries.size}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Same 18% alpha onPrimaryContainer tint as the lower divider, so both separators
            // match on the container color.
            HorizontalDivider(color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.18f))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The prefix is empty when not next, so no stray space appears; isNext true,
                // isPickup false and folio "A1" give "SIGUIENTE ENTREGA · A1".
                Text(
                    text = "${if (card.isNext) "SIGUIENTE " else ""}${if (card.isPickup) "RECOLECCIÓN" else "ENTREGA"} · ${card.folio}",
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    text = card.customerName,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(card.address, style = MaterialTheme.typography.bodyLarge)
                if (card.isPartial) {
                    Text("Entrega parcial", style = MaterialTheme.typography.labelMedium)
                }
                // Null optional fields emit no Text, so the 10dp spacing applies only between rows
                // that are shown.
                card.etaLabel?.let { eta ->
                    Text(
                        text = "Llegada estimada: $eta",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                card.logisticsGroupLabel?.let { label ->
                    Text(label, style = MaterialTheme.typography.bodyMedium)
                }
                card.logisticsGroupFolios?.let { folios ->
                    Text(folios, style = MaterialTheme.typography.bodySmall)
                }
                if (card.hasCustomerPickedUpReference) {
                    Text("Con material ya recogido por el cliente", style = MaterialTheme.typography.bodySmall)
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.18f))
            // The label follows the same isPickup flag as the header line, and the click passes
            // only the deliveryId, leaving the action to the caller.
            DriverFilledButton(
                text = if (card.isPickup) "Continuar recolección" else "Continuar entrega",
                modifier = Modifier.fillMaxWidth(),
                onClick = { onDeliveryClick(card.deliveryId) },
            )
        }
    }
}
