package com.sylevio.data.di

import com.sylevio.data.service.SyncScheduler

private class EnqueueLocationSyncCallback(
    private val receiver: SyncScheduler,
) : (() -> Unit) {
    /**
     * Exposes the scheduler's location sync as a plain () -> Unit callback.
     */
    override fun invoke() {
        receiver.enqueueLocationSync()
    }
}
