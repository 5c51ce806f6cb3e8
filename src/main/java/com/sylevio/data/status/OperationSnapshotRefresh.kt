package com.sylevio.data.status

public suspend fun refreshOperationSnapshots(
    roots: Collection<StatusOperation>,
    cachedProtocol: suspend (StatusOperation) -> Int?,
    fetch: suspend (StatusOperation) -> StatusOperationState,
    persist: suspend (StatusOperationState) -> Unit,
    primeCapabilities: suspend () -> Unit = {},
) {
    var capabilitiesPrimed = false
    // Duplicate roots are dropped first, so each is fetched and persisted once.
    roots.distinct().forEach { root ->
        val protocol = cachedProtocol(root)
        // Roots already known to use another protocol are not refreshed
        if (protocol != null && protocol != 1) return@forEach
        // A null cached protocol counts as unknown, so that root is still fetched.
        val state = fetch(root)
        persist(state)
        // Capabilities are primed at most once per refresh
        if (state.protocolVersion == 1 && !capabilitiesPrimed) {
            primeCapabilities()
            capabilitiesPrimed = true
        }
    }
}
