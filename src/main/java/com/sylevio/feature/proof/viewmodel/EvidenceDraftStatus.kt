/*
 * Stages of a proof draft: edited, being saved, stored locally, or failed.
 */
package com.sylevio.feature.proof.viewmodel

enum class EvidenceDraftStatus {
    PENDING,
    SAVING,
    QUEUED,
    ERROR
}
