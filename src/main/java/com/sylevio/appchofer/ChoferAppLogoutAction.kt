package com.sylevio.appchofer

import com.sylevio.data.di.DriverAppGraph

import kotlinx.coroutines.CoroutineScope

// File: ChoferAppLogoutAction.kt
private class ChoferAppLogoutAction(
    private val graph: DriverAppGraph,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        graph.authRepository.logout()
    }
}
