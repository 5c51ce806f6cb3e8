/*
 * Picks the file URI named by the manifest, checks its location and length, then reads it fully
 * into memory.
 */
package com.sylevio.data.di

import android.net.Uri
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import com.sylevio.data.status.ProofFileV1
import java.io.ByteArrayOutputStream
import java.io.File

// Reads a pending proof file, only from the owner's private "pending-proof" folder and only if its size matches the manifest.
internal class PendingProofBytesLoader(private val graph: DriverAppGraph) : suspend (PendingProofUploadEntity, ProofFileV1) -> ByteArray {
    override suspend operator fun invoke(row: PendingProofUploadEntity, manifest: ProofFileV1): ByteArray {
        graph.owner.requireActive()
        // For PHOTO, manifest.order indexes the non-blank lines of photoUris ("a","","b" with
        // order 1 picks "b"); other roles use signatureUri.
        val raw = requireNotNull(if (manifest.role == "PHOTO") row.photoUris.lineSequence().filter(String::isNotBlank).toList().getOrNull(manifest.order)
            else row.signatureUri)
        val uri = Uri.parse(raw)
        require(uri.scheme == "file") { "PROOF_PRIVATE_FILE_REQUIRED" }
        val file = File(requireNotNull(uri.path)).canonicalFile
        val root = File(graph.ownedContext.filesDir, "pending-proof").canonicalFile
        // Canonical paths resolve ".." first, and the trailing separator keeps a sibling such as
        // pending-proof-x from passing.
        require(file.path.startsWith(root.path + File.separator)) { "PROOF_OWNER_PATH_MISMATCH" }
        require(file.length() == manifest.sizeBytes) { "PROOF_BYTES_CHANGED" }
        return file.inputStream().use { input -> val out = ByteArrayOutputStream(); val buffer = ByteArray(8192); var read: Int
            // Rechecks the running total so a file that grows after the length check fails instead
            // of returning extra bytes.
            while (input.read(buffer).also { read = it } >= 0) { require(out.size().toLong() + read <= manifest.sizeBytes) { "PROOF_BYTES_CHANGED" }; out.write(buffer, 0, read) }; out.toByteArray() }
    }
}
