/*
 * Bounded LRU cache of GPS acknowledgements keyed by location id, each tied to its payload hash;
 * reading an id with another hash fails.
 */
package com.sylevio.data.gps

internal class GpsAckCache(private val limit: Int = 512) {
    private data class Entry(val hash: String, val result: GpsAckResult)
    /**
     * Access-ordered: get and put move an id last, so eviction drops the least recently used.
     */
    private val entries = LinkedHashMap<String, Entry>(16, .75f, true)

    operator fun get(id: String, hash: String): GpsAckResult? {
        val entry = entries[id] ?: return null
        require(entry.hash == hash) { "PAYLOAD_CONFLICT" }
        return entry.result
    }

    fun put(id: String, hash: String, result: GpsAckResult) {
        entries[id] = Entry(hash, result.copy(originalOutcome = result.originalOutcome.intern(), reason = result.reason?.intern()))
        while (entries.size > limit) entries.entries.iterator().let {
            it.next()
            it.remove()
        }
    }

    val size: Int
        get() = entries.size

    val estimatedBytes: Int
        get() = 1024 + entries.entries.sumOf { (id, entry) -> id.length * 2 + entry.hash.length * 2 + 224 }
}
