package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

/**
 * A second requireActive adapter for the operation queue, backed by the same session check.
 */
internal class OperationQueueSecondRequireActive(private val session: LocalOwnerSession) : () -> Unit {
    override fun invoke() { session.requireActive() }
}
