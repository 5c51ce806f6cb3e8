/*
 * Normalises UUID strings and derives the receipt id that a command is expected to get. expected
 * builds a JSON-array name from owner, kind, type, operation and client, then hashes it into a
 * version 5 UUID under a fixed namespace. Equal inputs therefore always give equal ids.
 */
package com.sylevio.data.status

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID

import kotlin.collections.setOf
import kotlin.text.Regex

object OperationReceiptIdentity {
    private val namespace = UUID.fromString("6ba7b811-9dad-11d1-80b4-00c04fd430c8")
    private val uuidPattern = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    fun uuid(value: String): String {
        require(uuidPattern.matches(value)) { "INVALID_UUID" }
        // The pattern allows mixed case. Round-tripping through UUID returns the lowercase form.
        return UUID.fromString(value).toString()
    }

    fun commandUuid(value: String): String {
        val normalized = uuid(value)
        val uuid = UUID.fromString(normalized)
        // Only random (version 4) UUIDs with the standard variant pass. A well-formed version 1 or
        // version 5 id is rejected.
        require(uuid.version() == 4 && uuid.variant() == 2) { "COMMAND_UUID_V4_REQUIRED" }
        return normalized
    }

    fun expected(
        owner: String,
        kind: String,
        type: String,
        operation: String,
        client: String,
    ): String {
        // Uppercasing makes "status" and "STATUS" yield the same name and receipt id.
        val normalizedKind = kind.uppercase()
        val normalizedType = type.uppercase()
        require(normalizedKind in setOf("STATUS", "PROOF"))
        require(normalizedType in setOf("DELIVERY", "PICKUP"))
        val name = """["ssil-operation-command-receipt",1,"${uuid(owner)}","$normalizedKind","$normalizedType","${uuid(operation)}","${uuid(client)}"]"""
        return v5(namespace, name)
    }

    // Name-based (SHA-1, version 5) UUID.
    internal fun v5(namespace: UUID, name: String): String {
        val buffer = ByteBuffer.allocate(16).putLong(namespace.mostSignificantBits).putLong(namespace.leastSignificantBits)
        val bytes = MessageDigest.getInstance("SHA-1").apply {
            update(buffer.array())
        }.digest(name.toByteArray())
        // These lines set the version nibble to 5 and the top two bits of byte 8 to the variant
        // pattern 10.
        bytes[6] = ((bytes[6].toInt() and 0x0f) or 0x50).toByte()
        bytes[8] = ((bytes[8].toInt() and 0x3f) or 0x80).toByte()
        // Only the first 16 of SHA-1's 20 digest bytes are read.
        val data = ByteBuffer.wrap(bytes); return UUID(data.long, data.long).toString()
    }
}
