package com.sylevio.data.di

import com.sylevio.data.gps.GpsInstallation
import com.sylevio.data.gps.GpsNamespace

private class GpsCurrentCallback(
    private val receiver: GpsInstallation,
) : (() -> GpsNamespace) {
    /**
     * Reads the installation's namespace on every call, not once at construction.
     */
    override fun invoke(): GpsNamespace =
        receiver.current()
}
