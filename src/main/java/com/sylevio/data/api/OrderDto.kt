package com.sylevio.data.api

// ===== Pedidos =====
data class OrderDto(
    val id: String?,
    val displayFolio: String? = null,
    val commercialFolio: String? = null,
    val documentType: String? = null,
    val documentNumber: String? = null,
    val folioFactura: String? = null,
    val folioRemision: String? = null,
    val notas: String? = null,
    val paymentStatus: String? = null,
    val amountToCollect: Double? = null,
    val collectionNotes: String? = null,
    val deliveryPriority: String? = null,
    val pesoTotalKg: Double? = null,
    val customers: CustomerDto? = null, // objeto único, null si no hay cliente
    val addresses: AddressDto? = null,
    val branches: BranchDto? = null
)
