/*
 * Enumerates seven user roles, including UNKNOWN alongside the six named ones.
 */
package com.sylevio.domain.model

enum class UserRole {
    ADMIN,
    VENTAS_1,
    VENTAS_2,
    COMPRAS,
    ALMACEN,
    CHOFER,
    UNKNOWN
}
