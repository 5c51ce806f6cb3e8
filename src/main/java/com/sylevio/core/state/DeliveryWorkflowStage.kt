/*
 * Orders delivery progress stages; the store compares ordinals, so declaration order matters.
 */
package com.sylevio.core.state

enum class DeliveryWorkflowStage {
    PENDING,
    ROUTE_STARTED,
    ARRIVING,
    EVIDENCE_UPLOADED,
    DELIVERED
}
