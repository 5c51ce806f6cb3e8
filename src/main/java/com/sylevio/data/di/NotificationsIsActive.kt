package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession

/**
 * Exposes the owner session's isActive state for notifications as a function.
 */
internal class NotificationsIsActive(private val session: LocalOwnerSession) : () -> Boolean {
    override fun invoke(): Boolean = session.isActive()
}
