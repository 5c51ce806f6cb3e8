package com.sylevio.data.gps

/** Casts a decoded JSON value to an object map, requiring every key to be a string. */
internal fun Any?.gpsObject(): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    require(this is Map<*, *> && keys.all { it is String })
    return this as Map<String, Any?>
}

internal fun Map<String, Any?>.string(key: String): String {
    // getValue throws when the key is absent; a present null or a non-String value fails the
    // require instead.
    val value = getValue(key)
    require(value is String)
    return value
}

internal fun Map<String, Any?>.bool(key: String): Boolean {
    val value = getValue(key)
    require(value is Boolean)
    return value
}

internal fun Map<String, Any?>.version(key: String, expected: Int) {
    // Compared as Double so a decoder that yields 1.0 for a JSON integer still matches expected 1.
    require(getValue(key) is Number && (getValue(key) as Number).toDouble() == expected.toDouble())
}
