/*
 * Converts between JSON text and string-keyed maps with one shared Moshi adapter.
 */
package com.sylevio.data.gps

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object GpsJson {
    /**
     * serializeNulls keeps keys whose value is null in the output.
     */
    private val adapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java,
            ),
        ).serializeNulls()

    fun encode(value: Map<String, Any?>): String = adapter.toJson(value)

    /**
     * The JSON literal null decodes to null, which requireNotNull turns into
     * IllegalArgumentException.
     */
    fun decode(value: String): Map<String, Any?> =
        requireNotNull(adapter.fromJson(value))
}
