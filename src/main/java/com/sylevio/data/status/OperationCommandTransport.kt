/*
 * Wraps the operation-commands API for one fixed owner: it fetches and parses capabilities and
 * operation state, sends frozen status and proof commands, and looks up stored receipts for
 * earlier sends. The requireOwnerActive callback runs before every network call, and again after
 * the reply for the reads and receipt lookups, before anything is parsed. Sends turn an
 * IOException into a reply with code 0 and no body. Receipt lookups return null when nothing is
 * stored, and otherwise must echo the request before their ack is checked. Every response passes
 * through read, which caps the body size.
 */
package com.sylevio.data.status

import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class OperationCommandTransport(
    private val api: OperationCommandsApi,
    private val owner: String,
    private val requireOwnerActive: () -> Unit,
) {
    /**
     * The owner must equal the value OperationReceiptIdentity.uuid gives for it, or construction
     * throws IllegalArgumentException.
     */
    init { require(owner == OperationReceiptIdentity.uuid(owner)) }

    suspend fun capabilities(): OperationCapabilities {
        requireOwnerActive()
        val reply = api.capabilities().read()
        // The callback runs a second time after the suspending call, so it can abort before a late
        // reply is parsed.
        requireOwnerActive()
        if (reply.http != 200) error("CAPABILITIES_HTTP_${reply.http}")
        return OperationSnapshotParser.capabilities(requireNotNull(reply.body))
    }

    suspend fun state(root: StatusOperation): StatusOperationState {
        requireOwnerActive()
        val reply = api.state(root.type, root.id).read()
        requireOwnerActive()
        if (reply.http != 200) error("STATE_HTTP_${reply.http}")
        return OperationSnapshotParser.state(owner, root, requireNotNull(reply.body))
    }

    suspend fun statusReceipt(
        context: StatusCommandContext,
        frozen: FrozenStatusPayload,
    ): OperationWireReply? {
        require(context.owner == owner) { "COMMAND_OWNER_MISMATCH" }
        frozen.validate(context)

        return receipt(
            root = context.root,
            commandKind = "STATUS",
            clientCommandId = context.clientCommandId,
            payloadHash = frozen.hash,
        )?.also {
            // A found receipt is returned only if its ack validates as ACKED or NEEDS_ATTENTION; a
            // null lookup skips this check.
            if (StatusAckValidator.validate(it.http, it.body, context).disposition !in
                    setOf("ACKED", "NEEDS_ATTENTION")) {
                error("INVALID_RECEIPT_ACK")
            }
        }
    }

    suspend fun proofReceipt(
        context: ProofCommandContext,
        frozen: FrozenProofPayload,
    ): OperationWireReply? {
        require(context.owner == owner) { "COMMAND_OWNER_MISMATCH" }
        frozen.validate(context)

        return receipt(
            root = context.root,
            commandKind = "PROOF",
            clientCommandId = context.clientProofId,
            payloadHash = frozen.hash,
        )?.also {
            if (ProofAckValidator.validate(it.http, it.body, context).disposition !in
                    setOf("ACKED", "NEEDS_ATTENTION")) {
                error("INVALID_RECEIPT_ACK")
            }
        }
    }

    // Looks up a stored receipt; null when the server has none for this command.
    private suspend fun receipt(
        root: StatusOperation,
        commandKind: String,
        clientCommandId: String,
        payloadHash: String,
    ): OperationWireReply? {
        requireOwnerActive()
        val request = mapOf(
            "commandKind" to commandKind,
            "clientCommandId" to clientCommandId,
            "payloadHash" to payloadHash,
        )
        val result = api.receipt(
            root.type,
            root.id,
            StatusV1Json.encode(request)
                .toRequestBody("application/json; charset=utf-8".toMediaType()),
        ).read()
        requireOwnerActive()
        if (result.http != 200) error("RECEIPT_HTTP_${result.http}")

        val value = StatusV1Json.objectOf(requireNotNull(result.body))
        // JSON numbers are compared as Double, so protocolVersion must decode to exactly 1.0.
        require(value["protocolVersion"] == 1.0 && value["ownerUserId"] == owner)
        require(value["operationType"] == root.type && value["operationId"] == root.id)
        // Each request field must be echoed back unchanged, so a receipt for another command id or
        // payload hash is rejected.
        request.forEach { (key, expected) -> require(value[key] == expected) }
        require(value["found"] is Boolean)
        if (value["found"] == false) {
            // A not-found answer must carry neither an ack nor a stored status.
            require(!value.containsKey("ack") && !value.containsKey("httpStatus"))
            return null
        }

        // Only a stored 200 or 409 is accepted; for example, 201.0 throws INVALID_RECEIPT_HTTP.
        val httpStatus = when (value["httpStatus"]) {
            200.0 -> 200
            409.0 -> 409
            else -> error("INVALID_RECEIPT_HTTP")
        }
        // The cast fails with an exception when ack is missing or is not a JSON object.
        val ack = value["ack"] as Map<*, *>
        // The receiptId must equal the identity derived from the owner, command kind, operation
        // and client command id.
        require(ack["receiptId"] == OperationReceiptIdentity.expected(
            owner,
            commandKind,
            root.type,
            root.id,
            clientCommandId,
        ))
        // The ack is re-encoded and paired with the stored status, the same shape read produces
        // for a live reply.
        return OperationWireReply(httpStatus, StatusV1Json.encode(ack))
    }

    suspend fun status(
        context: StatusCommandContext,
        frozen: FrozenStatusPayload,
    ): OperationWireReply {
        require(context.owner == owner) { "COMMAND_OWNER_MISMATCH" }
        frozen.validate(context)
        requireOwnerActive()
        return try {
            api.status(
                context.root.type,
                context.root.id,
                frozen.wire.toRequestBody("application/json; charset=utf-8".toMediaType()),
            ).read()
        } catch (cause: CancellationException) {
            // Cancellation is rethrown, so the coroutine is never cancelled into an ordinary
            // reply.
            throw cause
        } catch (e: IOException) {
            // Code 0 marks that no server answer arrived, unlike any real HTTP status.
            OperationWireReply(0, body = null)
        }
    }

    suspend fun proof(
        context: ProofCommandContext,
        frozen: FrozenProofPayload,
        readAsset: suspend (ProofFileV1) -> ByteArray,
    ): OperationWireReply {
        require(context.owner == owner) { "COMMAND_OWNER_MISMATCH" }
        frozen.validate(context)
        requireOwnerActive()

        // Sorting by role and then order fixes the order of the parts, for example photos 1 and 2
        // before the signature.
        val parts = context.files.sortedWith(compareBy({ it.role }, { it.order }))
            .map { file ->
                requireOwnerActive()
                // The copy ensures the bytes that are checked are the bytes sent, even if the
                // reader reuses its array.
                val bytes = readAsset(file).copyOf()
                require(bytes.size.toLong() == file.sizeBytes) { "PROOF_BYTES_CHANGED" }
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(bytes)
                    .joinToString("") { "%02x".format(it.toInt() and 0xff) }
                require(digest == file.normalized().sha256) { "PROOF_BYTES_CHANGED" }
                // PHOTO files go to the "photos" field and every other role goes to "signature";
                // the filename for PHOTO order 2 is "photo-2".
                val name = if (file.role == "PHOTO") "photos" else "signature"
                file.role to MultipartBody.Part.createFormData(
                    name =  name,
                    filename = "${file.role.lowercase(Locale.ROOT)}-${file.order}",
                    body = bytes.toRequestBody(file.mimeType.toMediaType()),
                )
            }
        requireOwnerActive()
        return try {
            // The signature part is passed only when exactly one SIGNATURE file exists, otherwise
            // it is null.
            api.proof(
                context.root.type,
                context.root.id,
                frozen.wire.toRequestBody("application/json; charset=utf-8".toMediaType()),
                parts.filter { it.first == "PHOTO" }.map { it.second },
                parts.singleOrNull { it.first == "SIGNATURE" }?.second,
            ).read()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: IOException) {
            OperationWireReply(0, body = null)
        }
    }

    // Bodies longer than MAX_REPLY_BYTES are reported as null.
    private fun Response<ResponseBody>.read(): OperationWireReply {
        // An error body is read for non-2xx codes, so failure replies keep their text as well.
        val value = (if (isSuccessful) body() else errorBody())?.use {
            val source = it.source()
            // request returns true once MAX_REPLY_BYTES + 1 bytes are buffered, so a body of
            // exactly 262144 bytes is still read.
            if (source.request(MAX_REPLY_BYTES + 1)) null else source.readUtf8()
        }
        return OperationWireReply(code(), value)
    }

    companion object {
        /**
         * 256 KiB, that is 262144 bytes.
         */
        private const val MAX_REPLY_BYTES = 256L * 1024L
    }
}
