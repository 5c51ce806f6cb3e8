/*
 * Proof limits: 256 KiB per command, and 50 MiB both per upload and in total.
 */
package com.sylevio.data.status

internal const val PROOF_MAX_PHOTOS = 5

internal const val PROOF_COMMAND_MAX_BYTES = 256 * 1024

internal const val PROOF_UPLOAD_MAX_BYTES = 50L * 1024L * 1024L

internal const val PROOF_UPLOAD_MAX_TOTAL_BYTES = PROOF_UPLOAD_MAX_BYTES
