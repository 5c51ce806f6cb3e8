/*
 * DeviceSessionProtocol.exchange catches this, stores the command with blocked = true and rethrows
 * it.
 */
package com.sylevio.data.enrollment

class DeviceSessionRejected : Exception("Acceso rechazado; conserva los datos y contacta al administrador.")
