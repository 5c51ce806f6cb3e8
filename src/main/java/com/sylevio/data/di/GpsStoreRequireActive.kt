package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

/**
 * Exposes the owner session's requireActive check as a plain function.
 */
internal class GpsStoreRequireActive(private val session: LocalOwnerSession) : () -> Unit {
    override fun invoke() { session.requireActive() }
}
