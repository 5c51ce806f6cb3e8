/*
 * Two-valued enum distinguishing delivery operations from pickup operations.
 */
package com.sylevio.domain.model

enum class OperationType {
    DELIVERY,
    PICKUP
}
