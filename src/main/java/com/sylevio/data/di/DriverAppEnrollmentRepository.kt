/*
 * Adapts the driver app graph to the domain enrollment repository; most calls forward directly to
 * the graph's enrollment coordinator, while enterCompany runs its own guarded sequence. That
 * sequence requires an unbound graph, a ready legacy upgrade guard, and either no session or a
 * device-bound one. Only then does it activate the device session, fetch operational access and
 * admit the device into session storage against a revision read beforehand. Operational access
 * availability is simply the inverse of the graph's bound flag.
 */
package com.sylevio.data.di

import com.sylevio.domain.repository.DeviceSessionView
import com.sylevio.domain.repository.DriverEnrollmentRepository
import com.sylevio.domain.repository.EnrollmentCompany
import com.sylevio.domain.repository.EnrollmentView

internal class DriverAppEnrollmentRepository(
    private val graph: DriverAppGraph,
) : DriverEnrollmentRepository {
    private val coordinator = graph.enrollmentCoordinator

    override val operationalAccessAvailable: Boolean
        get() = !graph.bound

    override suspend fun enterCompany() {
        check(operationalAccessAvailable) { "Ingreso operativo aún no habilitado." }
        check(graph.legacyUpgradeGuard.await().ready) {
            "Ingreso operativo aún no habilitado."
        }
        check(
            graph.sessionStorage.sessionFlow.value == null ||
                graph.sessionStorage.hasDeviceBinding(),
        ) {
            "Otra sesión está activa; no se sustituirá automáticamente."
        }
        // Read before the suspending activation calls, so admitDevice receives the revision as it
        // stood when the checks passed.
        val expectedRevision = graph.sessionStorage.sessionRevision
        graph.enrollmentCoordinator.activateDeviceSession()
        val access = graph.enrollmentCoordinator.operationalAccess()
        graph.sessionStorage.admitDevice(
            access = access,
            issuers = com.sylevio.core.config.AppConfig.trustedCompaniesJson,
            expectedRevision = expectedRevision,
        )
        // Reached only if every step above succeeded; a failed check or a throwing call leaves the
        // restore pause as it was.
        graph.deviceRestorePaused = false
    }

    override suspend fun refresh(): EnrollmentView =
        coordinator.refresh()

    override fun preview(rawQr: String): EnrollmentCompany =
        coordinator.preview(rawQr)

    override suspend fun submit(rawQr: String): EnrollmentView =
        coordinator.submit(rawQr)

    override suspend fun restore(): EnrollmentView? =
        coordinator.restore()

    override suspend fun activateDeviceSession(): DeviceSessionView =
        coordinator.activateDeviceSession()

    override suspend fun resumeDeviceSession(): DeviceSessionView =
        coordinator.resumeDeviceSession()

    override suspend fun renewDeviceSession(expectedGeneration: Int): DeviceSessionView =
        coordinator.renewDeviceSession(expectedGeneration)

    override suspend fun discardTerminal() {
        coordinator.discardTerminal()
    }

    override val available: Boolean
        get() = coordinator.available
}
