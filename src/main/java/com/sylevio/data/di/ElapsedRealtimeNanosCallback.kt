package com.sylevio.data.di

import android.os.SystemClock

private object ElapsedRealtimeNanosCallback : (() -> Long) {
    /**
     * Monotonic time that counts deep sleep and ignores wall-clock changes.
     */
    override fun invoke(): Long =
        SystemClock.elapsedRealtimeNanos()
}
