/*
 * Opens one Room DriverDatabase per namespace and caches it for the life of the process,
 * registering the listed migrations on each builder.
 */
package com.sylevio.data.di

import android.content.Context
import androidx.room.Room
import com.sylevio.data.datasource.local.DriverDatabase

/** Una sola instancia Room por namespace dentro del proceso. */
internal object OwnerDatabases {
    /**
     * Entries are never removed, so each database stays open once created.
     */
    private val databases = mutableMapOf<String, DriverDatabase>()

    @Synchronized
    fun open(
        context: Context,
        namespace: String,
    ): DriverDatabase =
        databases.getOrPut(namespace) {
            // The namespace goes straight into the file name, giving each namespace its own
            // database file.
            Room
                .databaseBuilder(context, DriverDatabase::class.java, "chofer-owner-$namespace.db")
                .addMigrations(
                    DriverDatabase.MIGRATION_6_7,
                    DriverDatabase.MIGRATION_7_8,
                    DriverDatabase.MIGRATION_8_9,
                    DriverDatabase.MIGRATION_9_10,
                    DriverDatabase.MIGRATION_10_11,
                    DriverDatabase.MIGRATION_11_12,
                    DriverDatabase.MIGRATION_12_13,
                    DriverDatabase.MIGRATION_13_14,
                    DriverDatabase.MIGRATION_14_15,
                    DriverDatabase.MIGRATION_15_16,
                    DriverDatabase.MIGRATION_16_17,
                ).build()
        }
}
