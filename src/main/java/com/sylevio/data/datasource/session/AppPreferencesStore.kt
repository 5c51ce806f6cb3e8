package com.sylevio.data.datasource.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/**
 * Process-wide cache keyed by absolute path; entries are never removed, so a store lives as long
 * as the process.
 */
private val preferenceStores = mutableMapOf<String, DataStore<Preferences>>()

internal fun Context.getAppPreferencesDataStore(): DataStore<Preferences> {
    val file = File(filesDir, "datastore/chofer_app_preferences.preferences_pb")
    // `PreferenceDataStoreFactory.create` rejects more than one active store for the same path
    // inside one process, so stores are cached per file path.
    return synchronized(preferenceStores) {
        preferenceStores.getOrPut(file.absolutePath) {
            PreferenceDataStoreFactory.create(produceFile = { file })
        }
    }
}
