package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

/**
 * Exposes the owner session's isActive state as a plain function.
 */
internal class GpsInstallationIsActive(private val session: LocalOwnerSession) : () -> Boolean {
    override fun invoke(): Boolean = session.isActive()
}
