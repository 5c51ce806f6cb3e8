/*
 * Turns a validated StatusCommandContext into a FrozenStatusPayload in one call.
 */
package com.sylevio.data.status

interface StatusPayloadFreezer {
    fun freeze(context: StatusCommandContext): FrozenStatusPayload
}
