/*
 * Driver enrollment contract: a raw QR string can be previewed as a company or submitted to
 * produce an EnrollmentView, which refresh also returns and restore may return as null. Device
 * session calls yield a DeviceSessionView and declare the two session exceptions.
 */
package com.sylevio.domain.repository

import com.sylevio.data.enrollment.DeviceSessionConflict
import com.sylevio.data.enrollment.DeviceSessionRejected

interface DriverEnrollmentRepository {
    val available: Boolean
    /**
     * Defaults to false; only an implementation that overrides the getter can report true.
     */
    val operationalAccessAvailable: Boolean
        get() = false

    suspend fun restore(): EnrollmentView?
    fun preview(rawQr: String): EnrollmentCompany
    suspend fun submit(rawQr: String): EnrollmentView
    suspend fun refresh(): EnrollmentView
    suspend fun discardTerminal()
    /**
     * These four defaults call error(), so they throw IllegalStateException until an
     * implementation overrides them.
     */
    @Throws(DeviceSessionConflict::class, DeviceSessionRejected::class)
    suspend fun activateDeviceSession(): DeviceSessionView = error("Activación no disponible")
    @Throws(DeviceSessionConflict::class, DeviceSessionRejected::class)
    suspend fun resumeDeviceSession(): DeviceSessionView = error("Recuperación no disponible")
    @Throws(DeviceSessionConflict::class, DeviceSessionRejected::class)
    suspend fun renewDeviceSession(expectedGeneration: Int): DeviceSessionView = error("Renovación no disponible")
    @Throws(DeviceSessionConflict::class, DeviceSessionRejected::class)
    suspend fun enterCompany(): Unit = error("Ingreso operativo aún no habilitado")
}
