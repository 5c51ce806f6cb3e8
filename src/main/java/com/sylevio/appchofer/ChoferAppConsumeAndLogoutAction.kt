package com.sylevio.appchofer

import com.sylevio.data.di.DriverAppGraph

// File: ChoferAppConsumeAndLogoutAction.kt
private class ChoferAppConsumeAndLogoutAction(
    private val graph: DriverAppGraph,
) : suspend () -> Unit {
    override suspend fun invoke() {
        AppLaunchRouter.consume()
        graph.authRepository.logout()
    }
}
