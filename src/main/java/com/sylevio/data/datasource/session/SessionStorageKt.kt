/*
 * Masks Bearer tokens, collapses whitespace runs and truncates log text to 300 characters.
 */
package com.sylevio.data.datasource.session

internal fun String.sanitizeForLog(): String =
    replace(Regex("Bearer\\s+[A-Za-z0-9._~+/=-]+"), "Bearer ***")
        .replace(Regex("\\s+"), " ")
        .take(300)
