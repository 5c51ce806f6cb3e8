package com.sylevio.data.util

import java.util.Base64
import org.json.JSONObject

/**
 * Devuelve el claim `exp` del JWT en segundos epoch, o null si falta o el token no se puede leer.
 */
fun decodeJwtExpiration(token: String): Long? = runCatching {
    val payload = JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1]), Charsets.UTF_8))
    if (payload.has("exp")) payload.getLong("exp") else null
}.getOrNull()
