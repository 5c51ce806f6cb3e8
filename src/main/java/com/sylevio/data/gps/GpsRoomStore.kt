/*
 * Keeps GPS samples that wait for upload, together with one state row that holds the source
 * binding, the installation id and a high-water mark. Callers bind a namespace and driver first,
 * which also migrates legacy unbound rows. Each sample then goes through admit, which removes
 * duplicates by envelope id, drops samples ordered below the mark, retires older "c1:" pending
 * rows and inserts the new row. The fail, update and retire methods record the upload outcome.
 * Every public method reaches requireActive, directly or through state(), and multi-step changes
 * run in one Room transaction.
 */
package com.sylevio.data.gps

import androidx.room.withTransaction
import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.dao.GpsLocalStateDao
import com.sylevio.data.datasource.local.dao.PendingLocationDao
import com.sylevio.data.datasource.local.entity.GpsLocalStateEntity
import com.sylevio.data.datasource.local.entity.PendingLocationEntity
import com.sylevio.domain.model.LocationSample
import java.time.Instant
import java.util.UUID

/**
 * owner is used only to derive identities for legacy rows, and requireActive is the guard that
 * each access path calls first.
 */
class GpsRoomStore(
    val database: DriverDatabase,
    private val owner: String,
    private val requireActive: () -> Unit
) {
    /**
     * Both getters ask the database for the DAO again on every access, so no DAO reference is
     * held.
     */
    private val states: GpsLocalStateDao get() = database.gpsLocalStateDao()
    private val rows: PendingLocationDao get() = database.pendingLocationDao()

    /**
     * Passes a newly generated lineage id to initialize on every call, then reads the stored row
     * back; requireNotNull throws if no row can be read.
     */
    suspend fun state(): GpsLocalStateEntity {
        requireActive()
        states.initialize(GpsLocalStateEntity(dbLineageId = UUID.randomUUID().toString()))
        return requireNotNull(states.get())
    }

    /**
     * A null binding JSON gives an empty map, not null.
     */
    suspend fun sourceState(): Map<String, Any?> = state().sourceBindingJson?.let { GpsJson.decode(it) } ?: emptyMap()

    /**
     * transform gets the decoded binding, or an empty map if there is none, and its result
     * replaces the whole binding JSON inside the same transaction as the read.
     */
    suspend fun updateSource(transform: (Map<String, Any?>) -> Map<String, Any?>) = database.withTransaction {
        val current = state()
        val next = current.copy(sourceBindingJson = GpsJson.encode(transform(current.sourceBindingJson?.let(GpsJson::decode) ?: emptyMap())))
        states.update(next)
    }

    suspend fun bind(namespace: GpsNamespace, driver: String) {
        database.withTransaction {
            val current = state()
            // A stored id "A" with namespace id "B" throws, which rolls back the whole
            // transaction; a null stored id simply takes the namespace id.
            if (current.installationId != null && current.installationId != namespace.installationId) {
                throw IllegalStateException("GPS_RESTORE_REVIEW_REQUIRED")
            }
            states.update(current.copy(installationId = namespace.installationId))
            // updateSource calls state() again and so sees the installationId written just above;
            // running these in the other order would overwrite it with the old row.
            updateSource { source ->
                if (source["driverId"] != null && source["driverId"] != driver) {
                    throw IllegalStateException("GPS_DRIVER_IDENTITY_CHANGED")
                }
                source + ("driverId" to driver)
            }

            // Unbound legacy rows get an identity; rows whose timestamp cannot be read are parked.
            rows.getPending()
                .filter { it.syncState == "LEGACY_UNBOUND" }
                .forEach { old ->
                    val original = linkedMapOf<String, Any?>(
                        "vehicleId" to old.vehicleId,
                        "driverId" to old.driverId,
                        "routeId" to old.routeId,
                        "deliveryId" to old.deliveryId,
                        "latitude" to old.latitude,
                        "longitude" to old.longitude,
                        "speedMetersPerSecond" to old.speedMetersPerSecond,
                        "headingDegrees" to old.headingDegrees,
                        "accuracyMeters" to old.accuracyMeters,
                        "operationType" to old.operationType,
                        "pickupId" to old.pickupId,
                        "purchaseId" to old.purchaseId,
                        "networkSource" to old.networkSource,
                        "timestampIso" to old.timestampIso
                    )
                    // The identity comes from owner, driver, the database lineage id, the row's
                    // local id and its original field values.
                    val migrated = GpsEnvelope.from(GpsIdentity.legacy(owner, driver, current.dbLineageId, old.localId, original))
                    // If reading measurementAt throws, the row is parked with
                    // LEGACY_TIMESTAMP_INVALID instead of being queued as PENDING.
                    val valid = runCatching { migrated.measurementAt }.isSuccess
                    val next = old.copy(
                        clientLocationId = migrated.id,
                        envelopeJson = if (valid) migrated.encode() else migrated.updateLocal("errorCode" to "LEGACY_TIMESTAMP_INVALID").encode(),
                        syncState = if (valid) "PENDING" else "PARKED"
                    )
                    rows.update(next)
                }
        }
    }

    /**
     * Returns the stored row for an identical resend, a parked conflict row for the same id with a
     * different hash, or null when the sample sorts below the high-water mark.
     */
    suspend fun admit(sample: LocationSample, envelope: GpsEnvelope): PendingLocationEntity? = database.withTransaction {
        requireActive()
        rows.byIdentity(envelope.id)?.let { existing ->
            return@withTransaction if (GpsEnvelope.decode(requireNotNull(existing.envelopeJson)).hash == envelope.hash) {
                existing
            } else {
                parkConflict(sample, envelope)
            }
        }
        val current = state()
        val oldWater = current.highWaterJson?.let { GpsJson.decode(it) }
        val incoming = GpsOrderKey.of(envelope)
        // A sample whose order key is below the mark is not stored; only the mark's superseded
        // count goes up by one.
        if (oldWater != null && incoming < GpsOrderKey.from(oldWater)) {
            incrementSuperseded(current, oldWater)
            return@withTransaction null
        }
        // Starts from the count already in the mark. For example, a count of 3 with two retired
        // "c1:" PENDING rows ends at 5.
        var superseded = (oldWater?.get("superseded") as? Number)?.toLong() ?: 0L
        rows.getPending().forEach { old ->
            if (old.clientLocationId?.startsWith("c1:") == true && old.syncState == "PENDING") {
                rows.retire(old.localId, old.clientLocationId!!)
                superseded++
            }
        }
        // The new mark records the incoming order key, its envelope id and the running superseded
        // count.
        states.update(
            current.copy(
                highWaterJson = GpsJson.encode(incoming.json() + mapOf("clientLocationId" to envelope.id, "superseded" to superseded))
            )
        )
        val row = newRow(sample, envelope)
        // The row returned to the caller carries the localId that the insert produced.
        row.copy(localId = rows.admit(row))
    }

    /**
     * Keeps the stored envelope and records the incoming hash as conflictingHash; when no row has
     * this id, the incoming envelope is used and a new parked row is inserted.
     */
    suspend fun parkConflict(sample: LocationSample, envelope: GpsEnvelope): PendingLocationEntity = database.withTransaction {
        requireActive()
        val old = rows.byIdentity(envelope.id)
        val oldEnvelope = old?.envelopeJson?.let { GpsEnvelope.decode(it) } ?: envelope
        val row = (old ?: newRow(sample, envelope)).copy(
            envelopeJson = oldEnvelope.updateLocal("errorCode" to "PAYLOAD_CONFLICT", "conflictingHash" to envelope.hash).encode(),
            syncState = "PARKED"
        )
        if (old != null) {
            rows.update(row)
            row
        } else {
            row.copy(localId = rows.admit(row))
        }
    }

    private fun newRow(sample: LocationSample, envelope: GpsEnvelope): PendingLocationEntity {
        // Throws if the sample has no measurement; the timestamp is an ISO instant made from its
        // epoch milliseconds, and a missing network source is stored as "UNKNOWN".
        val measurement = requireNotNull(sample.measurement)
        return PendingLocationEntity(
            vehicleId = envelope.wire["vehicleId"] as String?,
            driverId = string(envelope.wire, "driverId"),
            routeId = envelope.wire["routeId"] as String?,
            deliveryId = envelope.wire["deliveryId"] as String?,
            latitude = measurement.latitude,
            longitude = measurement.longitude,
            speedMetersPerSecond = measurement.speedMetersPerSecond,
            headingDegrees = measurement.bearingDegrees,
            accuracyMeters = measurement.accuracyMeters,
            operationType = string(envelope.wire, "operationType"),
            pickupId = envelope.wire["pickupId"] as String?,
            purchaseId = envelope.wire["purchaseId"] as String?,
            networkSource = sample.networkSource ?: "UNKNOWN",
            timestampIso = Instant.ofEpochMilli(measurement.timeMillis).toString(),
            clientLocationId = envelope.id,
            envelopeJson = envelope.encode(),
            syncState = "PENDING"
        )
    }

    suspend fun pending(): List<PendingLocationEntity> { requireActive(); return rows.getPending() }
    suspend fun byId(id: String): PendingLocationEntity? { requireActive(); return rows.byIdentity(id) }
    /**
     * Does nothing without a mark; otherwise it adds one to the count and records
     * SUPERSEDED_BY_CONTEXT as the last reason.
     */
    suspend fun contextSuperseded() = database.withTransaction {
        val current = state()
        val water = current.highWaterJson?.let { GpsJson.decode(it) } ?: return@withTransaction
        incrementSuperseded(current, water + ("lastSupersededReason" to "SUPERSEDED_BY_CONTEXT"))
    }

    suspend fun update(row: PendingLocationEntity) { requireActive(); rows.update(row) }
    suspend fun retire(row: PendingLocationEntity) { requireActive(); rows.retire(row.localId, requireNotNull(row.clientLocationId)) }

    /**
     * Legacy envelopes are never latest; any other envelope is latest only when its id matches the
     * clientLocationId in the mark.
     */
    suspend fun isLatest(envelope: GpsEnvelope): Boolean {
        if (envelope.legacy) return false
        val water = state().highWaterJson?.let { GpsJson.decode(it) }
        return water?.get("clientLocationId") == envelope.id
    }

    suspend fun fail(row: PendingLocationEntity, envelope: GpsEnvelope, park: Boolean) = database.withTransaction {
        requireActive()
        val state = state()
        val water = state.highWaterJson?.let { GpsJson.decode(it) }
        // A row that an newer high-water mark has overtaken is retired instead of being kept.
        val stillLatest = envelope.legacy || water == null || GpsOrderKey.of(envelope) >= GpsOrderKey.from(water) && (GpsOrderKey.of(envelope) != GpsOrderKey.from(water) || water["clientLocationId"] == envelope.id)
        // stillLatest is true for a legacy envelope, when there is no mark, or when the key is
        // above the mark. An equal key counts only if the mark names this id, so an equal key with
        // another id is retired unless park is set.
        if (park || stillLatest) {
            rows.update(row.copy(envelopeJson = envelope.encode(), syncState = if (park) "PARKED" else "PENDING"))
        } else {
            rows.retire(row.localId, envelope.id)
            // water is not null here, because a null mark makes stillLatest true.
            incrementSuperseded(state, requireNotNull(water))
        }
    }

    private suspend fun incrementSuperseded(state: GpsLocalStateEntity, water: Map<String, Any?>) {
        // A missing count starts at 0, so the first increment stores 1; the other fields come from
        // the state snapshot the caller passes in.
        val superseded = ((water["superseded"] as? Number)?.toLong() ?: 0L) + 1
        states.update(state.copy(highWaterJson = GpsJson.encode(water + ("superseded" to superseded))))
    }
}
