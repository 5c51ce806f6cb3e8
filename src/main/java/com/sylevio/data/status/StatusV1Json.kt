/*
 * Encodes and decodes status JSON through one Moshi adapter for untyped values, which keeps nulls,
 * and validates revisions as decimal strings. encodeRevisions writes an affectedOperations list,
 * and decodeRevisions reads it back through revisions, keyed by StatusOperation.
 */
package com.sylevio.data.status

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object StatusV1Json {
    private val adapter = Moshi.Builder().build()
        .adapter(Any::class.java).serializeNulls()

    fun encode(value: Any): String = adapter.toJson(value)
    fun objectOf(json: String): Map<*, *> =
        adapter.fromJson(json) as? Map<*, *> ?: error("OBJECT_REQUIRED")

    fun revision(value: String): Long {
        // Only unsigned decimals without leading zeros pass, so "007" and "-1" fail; digits beyond
        // the Long range make toLong throw.
        require(value.matches(Regex("""0|[1-9][0-9]*"""))) { "INVALID_REVISION" }
        return value.toLong().also { require(it >= 0) }
    }

    /**
     * "41" gives "42"; at Long.MAX_VALUE addExact throws instead of wrapping.
     */
    fun next(value: String): String = Math.addExact(revision(value), 1L).toString()

    fun revisions(value: Any?, field: String): Map<StatusOperation, String> {
        val rows = value as? List<*> ?: error("REVISIONS_REQUIRED")
        require(rows.isNotEmpty())
        return LinkedHashMap<StatusOperation, String>().also { result ->
            rows.forEach { raw ->
                val row = raw as? Map<*, *> ?: error("INVALID_OPERATION")
                val key = StatusOperation(
                    row["operationType"] as String,
                    row["operationId"] as String
                )
                val rev = row[field] as String
                revision(rev)
                // A repeated type and id pair throws; LinkedHashMap keeps the input order.
                require(result.put(key, rev) == null) { "DUPLICATE_OPERATION" }
            }
        }
    }

    /**
     * Sorting by type, then id, gives the same JSON for any map order.
     */
    fun encodeRevisions(value: Map<StatusOperation, String>): String =
        encode(mapOf("affectedOperations" to value.entries
            .sortedWith(compareBy({ it.key.type }, { it.key.id }))
            .map { linkedMapOf("operationType" to it.key.type,
                "operationId" to it.key.id, "expectedRevision" to it.value) }))

    fun decodeRevisions(value: String): Map<StatusOperation, String> =
        revisions(objectOf(value)["affectedOperations"], "expectedRevision")
}
