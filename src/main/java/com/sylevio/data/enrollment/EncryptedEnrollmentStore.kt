/*
 * Keeps the single enrollment record as Moshi JSON under one key in EncryptedSharedPreferences,
 * which is opened lazily with an AES-256-GCM master key. After a failed write or clear, a
 * process-wide flag makes every later read, write or clear throw until the process restarts.
 */
package com.sylevio.data.enrollment

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal class EncryptedEnrollmentStore(
    private val context: Context,
) : EnrollmentStore {
    /**
     * failOnUnknown makes a record with unexpected JSON keys fail to parse, and read reports that
     * as an IllegalStateException.
     */
    private val adapter = enrollmentMoshi.adapter(PendingEnrollment::class.java).failOnUnknown()

    /**
     * Opened on first access. A creation error is rethrown as IllegalStateException, and because
     * lazy does not cache a thrown exception, the next access tries again.
     */
    private val prefs: SharedPreferences by lazy {
        try {
            EncryptedSharedPreferences.create(
                context,
                "ssil_driver_enrollment",
                MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (_: Exception) {
            throw IllegalStateException("No se pudo abrir la vinculación protegida. Contacta al administrador; no borres los datos.")
        }
    }

    override fun read(): PendingEnrollment? {
        check(!writeFailed) { "Reinicia la app para recuperar el estado guardado; no borres los datos." }
        // Returns null only when no record has been stored under the key.
        val raw = prefs.getString("pending", null) ?: return null
        return try {
            checkNotNull(adapter.fromJson(raw))
        } catch (_: Exception) {
            throw IllegalStateException("No se pudo recuperar la solicitud. Se conservaron sus datos para revisión.")
        }
    }

    override fun write(pending: PendingEnrollment) {
        check(!writeFailed) { "Almacenamiento pendiente de recuperación." }
        try {
            // commit writes synchronously and returns false on failure, which check turns into an
            // exception that sets writeFailed.
            check(prefs.edit().putString("pending", adapter.toJson(pending)).commit()) {
                "No se pudo guardar la solicitud de forma segura."
            }
        } catch (exception: Exception) {
            writeFailed = true
            throw exception
        }
    }

    override fun clear() {
        check(!writeFailed) { "Almacenamiento pendiente de recuperación." }
        try {
            check(prefs.edit().remove("pending").commit()) { "No se pudo cerrar la solicitud local." }
        } catch (exception: Exception) {
            writeFailed = true
            throw exception
        }
    }

    private companion object {
        @Volatile
        var writeFailed = false
    }
}
