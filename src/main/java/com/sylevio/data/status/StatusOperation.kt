/*
 * Identifies one DELIVERY or PICKUP operation by a canonical id.
 */
package com.sylevio.data.status

data class StatusOperation(val type: String, val id: String) {
    init { require(type in setOf("DELIVERY", "PICKUP") && id == OperationReceiptIdentity.uuid(id)) }
}
