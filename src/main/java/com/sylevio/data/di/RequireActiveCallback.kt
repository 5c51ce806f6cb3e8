package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

private class RequireActiveCallback(
    private val receiver: LocalOwnerSession,
) : (() -> Unit) {
    /**
     * Lets the owner check be passed wherever a () -> Unit is expected.
     */
    override fun invoke() {
        receiver.requireActive()
    }
}
