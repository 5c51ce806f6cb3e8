package com.sylevio.domain.model

import java.net.URI
import java.net.URISyntaxException

/**
 * @throws URISyntaxException cuando baseUrl o path no son URIs válidos.
 * @throws IllegalArgumentException cuando el recurso no pertenece al origen y ruta de baseUrl.
 */
@Throws(URISyntaxException::class)
fun authenticatedResourceUrl(baseUrl: String, path: String): String {
    // Puerto explícito o el predeterminado del esquema
    fun port(uri: URI): Int = if (uri.port >= 0) uri.port else if (uri.scheme == "https") 443 else 80

    val base = URI(baseUrl)
    require(
        base.scheme in setOf("https", "http") &&
            base.host != null &&
            base.rawUserInfo == null
    )
    require(!path.startsWith("//") && '\\' !in path)
    val candidate = URI(path)
    val target = if (candidate.isAbsolute) candidate else
        URI("${baseUrl.trimEnd('/')}/${path.trimStart('/')}")
    require(
        target.scheme == base.scheme &&
            target.host.equals(base.host, ignoreCase = true) &&
            port(target) == port(base)
    )
    require(target.rawUserInfo == null && target.rawFragment == null)
    require(!Regex("%(2f|5c)", RegexOption.IGNORE_CASE).containsMatchIn(target.rawPath))
    require(
        target.normalize().path.startsWith(base.path.trimEnd('/') + "/")
    )
    return target.toASCIIString()
}
