package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

/**
 * Exposes the owner session's requireActive check for the operation queue.
 */
internal class OperationQueueRequireActive(private val session: LocalOwnerSession) : () -> Unit {
    override fun invoke() { session.requireActive() }
}
