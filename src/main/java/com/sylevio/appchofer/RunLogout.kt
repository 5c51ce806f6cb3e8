package com.sylevio.appchofer

private suspend fun runLogout(
    onLogout: suspend () -> Unit
) {
    // Suspends until onLogout finishes, and its exceptions reach the caller.
    onLogout()
}
