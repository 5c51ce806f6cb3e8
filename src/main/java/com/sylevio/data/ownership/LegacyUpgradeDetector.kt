/*
 * Inspects a legacy SQLite database named "chofer-db" and the "pending-proof" file directory
 * without writing to either, and condenses what an upgrade would find into a
 * LegacyUpgradeSnapshot. inspect copies the database and its -wal, -shm and -journal sidecars into
 * a fresh cache folder, opens the copy read-only, and checks its integrity, schema version, schema
 * objects and column sets against COLUMNS and REQUIRED. It then counts rows per table and gathers
 * the photo and signature references of queued proof uploads. SHA-256 fingerprints taken before
 * and after the inspection expose concurrent writes. Any exception becomes a failure reason rather
 * than propagating, and the copy is deleted in finally.
 */
package com.sylevio.data.ownership

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.security.MessageDigest
import java.util.UUID

/**
 * Holds no state between calls beyond the Context, so each inspect call starts from fresh counters
 * and its own temporary directory.
 */
class LegacyUpgradeDetector(private val context: Context) {
    /**
     * Problems add to unsafeObjects and usually add a reason code. Because reasons is a set, two
     * missing tables add 2 to unsafeObjects but record LEGACY_TABLE_MISSING only once.
     */
    fun inspect(): LegacyUpgradeSnapshot {
        val source = context.getDatabasePath("chofer-db")
        val databasePresent = source.exists()
        var durableOperations = 0L
        var refreshableOperations = 0L
        var unsafeObjects = 0L
        val reasons = linkedSetOf<String>()
        val photoRefs = linkedSetOf<String>()
        var legacyProofReferences = 0L
        // The random UUID gives every call its own copy directory, so the mkdirs check below does
        // not trip over an earlier run's folder.
        val isolated = File(context.cacheDir, "legacy-inspection/${UUID.randomUUID()}")
        try {
            val sources = listOf(
                source,
                File("${source.path}-wal"),
                File("${source.path}-shm"),
                File("${source.path}-journal")
            )
            // Fingerprints taken up front reveal writes to the source during inspection.
            val before = sources.associateWith { fingerprint(it) }
            // Sidecar files with no main database file are reported as one unsafe object, whatever
            // the number of sidecars.
            if (!databasePresent && sources.drop(1).any(File::exists)) {
                unsafeObjects += 1
                reasons += "LEGACY_ORPHAN_DATABASE_SIDECAR"
            }
            // File.length returns 0 for a missing file, so only an existing, non-empty rollback
            // journal is flagged.
            if (File("${source.path}-journal").length() > 0L) {
                unsafeObjects += 1
                reasons += "LEGACY_RECOVERY_JOURNAL_PRESENT"
            }
            if (databasePresent) {
                // The database is inspected on a private copy so the original stays untouched.
                check(isolated.mkdirs())
                // Copies keep their original names so that SQLite, which looks for the WAL at the
                // database path plus "-wal", finds the copied sidecars next to the copied
                // database.
                sources.filter(File::isFile).forEach {
                    it.copyTo(File(isolated, it.name))
                }
                // The corruption handler throws, so a corrupt copy ends the inspection through the
                // catch block.
                SQLiteDatabase.openDatabase(
                    File(isolated, source.name).path,
                    null,
                    SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
                ) { error("LEGACY_DATABASE_CORRUPT") }.use { database ->
                    val quickCheckOk = database.rawQuery("PRAGMA quick_check", null).use {
                        // quick_check returns a single row reading "ok" when it finds no problems,
                        // and anything else fails the check below.
                        it.moveToFirst() && it.getString(0) == "ok"
                    }
                    check(quickCheckOk)
                    // The database version is accepted from 6 to 15 inclusive. A version of 5 or
                    // 16 is flagged, but inspection continues.
                    if (database.version !in 6..15) {
                        unsafeObjects += 1
                        reasons += "LEGACY_SCHEMA_UNSUPPORTED"
                    }
                    val tables = linkedSetOf<String>()
                    database.rawQuery(
                        "SELECT name, type FROM sqlite_master " +
                            "WHERE type IN ('table','view','trigger')",
                        null
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            val name = cursor.getString(0)
                            // SQLite-internal objects and Android/Room metadata tables are
                            // expected and ignored.
                            if (
                                name.startsWith("sqlite_") ||
                                name in setOf("android_metadata", "room_master_table")
                            ) continue
                            // Views, triggers and unexpected tables each count as one unsafe
                            // object. Only known tables are collected.
                            if (cursor.getString(1) != "table" || name !in COLUMNS) {
                                unsafeObjects += 1
                                reasons += "LEGACY_UNKNOWN_SCHEMA_OBJECT"
                            } else tables += name
                        }
                    }
                    COLUMNS.forEach { (table, allowed) ->
                        if (table !in tables) {
                            unsafeObjects += 1
                            reasons += "LEGACY_TABLE_MISSING"
                            // A missing table is counted once and its column, row and reference
                            // checks are skipped.
                            return@forEach
                        }
                        val columns = linkedSetOf<String>()
                        // Column index 1 of table_info is the column name.
                        database.rawQuery("PRAGMA table_info(\"$table\")", null).use { cursor ->
                            while (cursor.moveToNext()) columns += cursor.getString(1)
                        }
                        // Columns must lie within the allowed set and include the required ones.
                        // At version 15 they must match the allowed set exactly, so a version-14
                        // table with only its required columns passes, but the same table at
                        // version 15 is flagged.
                        if (!allowed.containsAll(columns) ||
                            !columns.containsAll(REQUIRED.getValue(table)) ||
                            (database.version == 15 && columns != allowed)
                        ) {
                            unsafeObjects += 1
                            reasons += "LEGACY_COLUMNS_UNRECOGNIZED"
                        }
                        val rows = database.rawQuery("SELECT COUNT(*) FROM \"$table\"", null).use {
                            it.moveToFirst()
                            it.getLong(0)
                        }
                        // Rows in the queued outbound tables are durable work. Each notification
                        // row counts as an unsafe object, so 3 notifications add 3. Cache rows are
                        // refreshable.
                        when (table) {
                            in CRITICAL -> durableOperations += rows
                            "driver_notifications" -> unsafeObjects += rows
                            else -> refreshableOperations += rows
                        }
                        // The query runs only when both columns exist, so an unrecognized table
                        // does not make it fail with an SQL error.
                        if (table == "pending_proof_uploads" &&
                            columns.containsAll(setOf("photoUris", "signatureUri"))
                        ) {
                            database.rawQuery(
                                "SELECT photoUris, signatureUri FROM pending_proof_uploads",
                                null
                            ).use { cursor ->
                                while (cursor.moveToNext()) {
                                    // photoUris holds one reference per line. Blank lines are
                                    // dropped, and the set removes duplicates across rows and with
                                    // signatures.
                                    cursor.getString(0)
                                        ?.lineSequence()
                                        ?.map(String::trim)
                                        ?.filter(String::isNotBlank)
                                        ?.forEach(photoRefs::add)
                                    cursor.getString(1)?.trim()?.takeIf(String::isNotEmpty)
                                        ?.let(photoRefs::add)
                                }
                            }
                        }
                    }
                }
            }
            // Absent files fingerprint as null on both passes, so they compare equal. This check
            // is skipped if an earlier step threw.
            if (sources.any { before[it] != fingerprint(it) }) {
                unsafeObjects += 1
                reasons += "LEGACY_SOURCE_CHANGED_DURING_INSPECTION"
            }
            val referencedPaths = linkedSetOf<String>()
            val privateDataDirectory = File(context.applicationInfo.dataDir).canonicalPath
            // The trailing separator keeps a sibling directory whose name merely begins with the
            // data directory's name from matching.
            val protectedPrefix = privateDataDirectory + File.separator
            photoRefs.forEach { reference ->
                val uri = Uri.parse(reference)
                // Only schemeless paths and file URIs map to local files. References with any
                // other scheme are counted in total but never resolved.
                val file = when (uri.scheme) {
                    null, "file" -> File(uri.path ?: "")
                    else -> null
                }?.canonicalFile
                // A reference outside the app's private data directory is neither recorded nor
                // counted as present.
                if (file != null && file.path.startsWith(protectedPrefix)) {
                    referencedPaths += file.path
                    // Only existing, non-empty files count as present references.
                    if (file.isFile && file.length() > 0L) legacyProofReferences += 1
                }
            }
            // Every file under pending-proof that no database row references counts as one unsafe
            // object.
            File(context.filesDir, "pending-proof").let { legacy ->
                if (legacy.exists()) {
                    check(legacy.isDirectory)
                    // An unreadable directory throws, which lands in the catch block like the
                    // other failures.
                    legacy.walkTopDown()
                        .onFail { _, _ -> error("LEGACY_FILES_UNREADABLE") }
                        .filter(File::isFile)
                        .forEach { file ->
                            if (file.canonicalPath !in referencedPaths) unsafeObjects += 1
                        }
                }
            }
        } catch (_: Exception) {
            unsafeObjects += 1
            reasons += "LEGACY_INSPECTION_FAILED"
        } finally {
            isolated.deleteRecursively()
        }
        // Worked example: 5 distinct references, 3 of them existing non-empty private files,
        // yields 3 present and 2 unresolved.
        val total = photoRefs.size.toLong()
        return LegacyUpgradeSnapshot(
            databasePresent,
            durableOperations,
            refreshableOperations,
            unsafeObjects,
            total,
            legacyProofReferences,
            total - legacyProofReferences,
            reasons
        )
    }

    /**
     * Returns null for a missing file, otherwise the lowercase hex SHA-256 of its full contents,
     * read in 64 KiB chunks.
     */
    private fun fingerprint(file: File): String? {
        if (!file.exists()) return null
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    companion object {
        /**
         * Splits on single spaces, which is why every concatenated fragment below ends with a
         * space: without it, adjacent names would merge into one column.
         */
        private fun names(value: String): Set<String> = value.split(' ').toSet()

        /**
         * Queued outbound work that has no server copy, counted as durable operations.
         */
        private val CRITICAL = setOf(
            "pending_status_updates",
            "pending_proof_uploads",
            "pending_location_updates"
        )
        /**
         * The full set of columns each table may have. Any extra column marks the table as
         * unrecognized.
         */
        private val COLUMNS = mapOf(
            "deliveries_cache" to names(
                "id operationType deliveryId pickupId purchaseId orderId folio " +
                    "documentType documentNumber stopOrder label customerName address " +
                    "receiverName receiverPhone branchName branchLat branchLng notes " +
                    "paymentStatus paymentWarning amountToCollect paymentCurrency " +
                    "paymentComments salesComments priority vehicleId vehicleLabel " +
                    "driverId driverName routeId status isActiveStop isPartialDelivery " +
                    "isFullyDelivered partialDeliveryIndex shipmentWeightKg " +
                    "logisticsGroupId logisticsGroupLabel logisticsGroupMembersCount " +
                    "logisticsGroupMemberFolios logisticsGroupDocuments " +
                    "logisticsGroupOperationSequenceLabel logisticsGroupPaymentLabels " +
                    "logisticsGroupTotalLoadedWeightKg logisticsGroupTotalPendingWeightKg " +
                    "logisticsGroupShippingDocumentAction etaVisible etaMinutes etaAt " +
                    "totalRouteMinutes lat lng proofReceiverName proofPhotoUrl " +
                    "proofSignatureUrl proofNotes proofTimestampIso proofLat proofLng " +
                    "createdAtIso"
            ),
            "shipment_items_cache" to names(
                "id deliveryId orderItemId pickupItemId purchaseOrderItemId quantity " +
                    "sentQuantity assignedQuantityToPickup pendingQuantity orderedQuantity " +
                    "soldQuantity deliveredQuantity actualCollectedQuantity " +
                    "remainingQuantity customerPickedUpQuantity " +
                    "pendingDeliveryQuantity customerPickedUpNotes " +
                    "customerPickedUpRegisteredAt customerPickedUpRegisteredByName " +
                    "isCustomerPickedUpReference weightKg sku productName unit " +
                    "documentOrderId documentType documentFolio"
            ),
            "pending_status_updates" to names(
                "localId deliveryId operationType pickupId purchaseId status reason " +
                    "actualCollectedItemsJson paymentCollectionAcknowledged " +
                    "collectedAmountExpected collectedPaymentCurrency " +
                    "paymentAcknowledgedAtIso syncStatus attempts lastError " +
                    "lastErrorCode lastHttpStatus createdAtIso updatedAtIso"
            ),
            "pending_proof_uploads" to names(
                "localId deliveryId operationType pickupId purchaseId orderId folio " +
                    "deliveryLabel driverId receiverName photoUris signatureUri notes " +
                    "latitude longitude timestampIso syncStatus attempts lastError " +
                    "lastErrorCode lastHttpStatus createdAtIso updatedAtIso"
            ),
            "pending_location_updates" to names(
                "localId vehicleId driverId routeId deliveryId latitude longitude " +
                    "speedMetersPerSecond headingDegrees accuracyMeters operationType " +
                    "pickupId purchaseId networkSource timestampIso"
            ),
            "driver_notifications" to names(
                "id title message type severity deliveryId operationType operationId " +
                    "displayFolio operationLabel status routeId createdAtIso isRead"
            )
        )
        /**
         * The minimum columns each table must have at any supported version.
         */
        private val REQUIRED = mapOf(
            "deliveries_cache" to names("id orderId status"),
            "shipment_items_cache" to names("id deliveryId quantity"),
            "pending_status_updates" to names("localId deliveryId status"),
            "pending_proof_uploads" to names("localId deliveryId photoUris signatureUri"),
            "pending_location_updates" to names("localId latitude longitude timestampIso"),
            "driver_notifications" to names("id title message isRead")
        )
    }
}
