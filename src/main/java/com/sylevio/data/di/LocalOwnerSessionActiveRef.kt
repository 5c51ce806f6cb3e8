package com.sylevio.data.di

import com.sylevio.data.ownership.LocalOwnerSession
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Exposes LocalOwnerSession.isActive, bound to receiver, as a plain () -> Boolean.
 */
private class LocalOwnerSessionActiveRef(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, LocalOwnerSession::class.java, "isActive", "isActive()Z", 0), () -> Boolean {
    override fun invoke(): Boolean = (receiver as LocalOwnerSession).isActive()
}
