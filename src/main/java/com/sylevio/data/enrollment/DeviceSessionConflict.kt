/*
 * DeviceSessionProtocol.exchange catches this, stores the command with blocked = true and rethrows
 * it.
 */
package com.sylevio.data.enrollment

class DeviceSessionConflict : Exception("La renovación requiere revisión; no borres los datos.")
