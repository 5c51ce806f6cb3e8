package com.sylevio.data.gps

/** Casts a decoded JSON value to an object map, requiring every key to be a string. */
internal fun gpsObject(value: Any?): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    require(value is Map<*, *> && value.keys.all { it is String })
    return value as Map<String, Any?>
}

internal fun string(map: Map<String, Any?>, key: String): String {
    // getValue throws when the key is absent; a present null or a non-String value fails the
    // require instead.
    val value = map.getValue(key)
    require(value is String)
    return value
}

internal fun bool(map: Map<String, Any?>, key: String): Boolean {
    val value = map.getValue(key)
    require(value is Boolean)
    return value
}

internal fun version(map: Map<String, Any?>, key: String, expected: Int) {
    // Compared as Double so a decoder that yields 1.0 for a JSON integer still matches expected 1.
    require(map.getValue(key) is Number && (map.getValue(key) as Number).toDouble() == expected.toDouble())
}
