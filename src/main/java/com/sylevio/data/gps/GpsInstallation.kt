/*
 * Issues a per-installation GPS identity, a random version-4 UUID paired with the device boot
 * count, and keeps it in a file in the no-backup directory. current() is serialised twice: by a
 * lock shared across the process and by an exclusive file lock across processes. Under both locks
 * it reads or creates the stored map, checks the id and checks that the boot count never goes
 * backwards, then rewrites the file when needed. capture() copies a Location and stamps it with
 * that namespace. A new id is refused when an owner database already holds a GPS installation id.
 */
package com.sylevio.data.gps

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.provider.Settings
import android.util.AtomicFile
import com.sylevio.domain.model.GpsMeasurement
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID

class GpsInstallation(private val context: Context, private val allowed: () -> Boolean) {

    /**
     * Both entry points check allowed() first; capture checks it here and again inside this call.
     */
    fun current(): GpsNamespace = synchronized(lock) {
        if (!allowed()) throw IllegalStateException("GPS_OWNER_OR_LEGACY_GUARD_BLOCKED")
        // getInt without a default throws SettingNotFoundException when the setting is absent.
        val boot = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT).toLong()
        if (boot < 0) throw IllegalStateException("GPS_SOURCE_IDENTITY_UNAVAILABLE")
        val file = File(context.noBackupFilesDir, "gps-installation-v1")
        val lockFile = File(context.noBackupFilesDir, "gps-installation-v1.lock")
        RandomAccessFile(lockFile, "rw").channel.use { channel -> channel.lock().use {
            val afile = AtomicFile(file)
            // This is a first run only when neither the file nor its .bak companion exists;
            // otherwise readFully is relied on to recover the stored content.
            val stored = if (!file.exists() && !File("${file.path}.bak").exists()) {
                // A missing file while an owner database still records an installation id means
                // local state survived without this file, so no fresh id is minted.
                if (hasRestoredIdentity()) throw IllegalStateException("GPS_RESTORE_REVIEW_REQUIRED")
                // maxBoot equals the current boot, so the check below passes and the missing-file
                // branch persists it.
                mapOf("installationId" to UUID.randomUUID().toString(), "maxBoot" to boot.toString())
            } else runCatching { GpsJson.decode(afile.readFully().toString(Charsets.UTF_8)) }
                .getOrElse { throw IllegalStateException("GPS_SOURCE_IDENTITY_UNAVAILABLE") }
            val id = string(stored, "installationId")
            // A parse failure and a UUID of any other version are rejected alike.
            if (!runCatching { GpsIdentity.canonicalUuid(id).version() == 4 }.getOrDefault(false)) {
                throw IllegalStateException("GPS_SOURCE_IDENTITY_UNAVAILABLE")
            }
            val previous = GpsIdentity.decimal(stored["maxBoot"])
            // The stored boot count must never be ahead of the current one
            if (boot < previous) throw IllegalStateException("GPS_SOURCE_IDENTITY_UNAVAILABLE")
            // With stored maxBoot 7: boot 9 rewrites with 9, boot 7 skips the write, and boot 5
            // has already thrown above.
            if (!file.exists() || boot > previous) {
                val output = afile.startWrite()
                try {
                    // Adding the pair replaces maxBoot and keeps every other stored key.
                    output.write(GpsJson.encode(stored + ("maxBoot" to boot.toString())).toByteArray())
                    afile.finishWrite(output)
                } catch (error: Throwable) {
                    // failWrite discards the partial output so the previous file stays readable
                    // before the error is rethrown.
                    afile.failWrite(output)
                    throw error
                }
            }
            // Carries the current boot, not the stored one.
            GpsNamespace(id, boot)
        } }
    }

    fun capture(location: Location): GpsMeasurement {
        if (!allowed()) throw IllegalStateException("GPS_OWNER_OR_LEGACY_GUARD_BLOCKED")
        // The copy isolates the fields read below from later changes to the caller's Location.
        val snapshot = Location(location)
        val namespace = current()
        // Optional fields become null when their has-flag is false; also returns the measurement
        // unchanged and discards the measurementBytes result.
        return GpsMeasurement(namespace.installationId, namespace.bootCount, snapshot.time,
            snapshot.elapsedRealtimeNanos, snapshot.provider, snapshot.latitude, snapshot.longitude,
            snapshot.takeIf(Location::hasAccuracy)?.accuracy,
            snapshot.takeIf(Location::hasAltitude)?.altitude,
            snapshot.takeIf(Location::hasSpeed)?.speed,
            snapshot.takeIf(Location::hasBearing)?.bearing).also { GpsIdentity.measurementBytes(it) }
    }

    companion object {
        /**
         * Lives in the companion object, so every instance in the process shares it.
         */
        private val lock = Any()
    }

    /**
     * Scans owner databases by name pattern and opens each one read-only. any stops at the first
     * table holding a non-null installationId.
     */
    private fun hasRestoredIdentity(): Boolean =
        context.databaseList().filter { Regex("chofer-owner-[a-f0-9]{64}\\.db").matches(it) }.any { name ->
            SQLiteDatabase.openDatabase(context.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READONLY) {
                // A database reported as corrupt raises the review error instead of counting as
                // empty.
                throw IllegalStateException("GPS_RESTORE_REVIEW_REQUIRED")
            }.use { database ->
                database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='gps_local_state'", null).use { tables ->
                    tables.moveToFirst() && database.rawQuery("SELECT installationId FROM gps_local_state WHERE installationId IS NOT NULL LIMIT 1", null).use { values -> values.moveToFirst() }
                }
            }
        }
}
