/*
 * Lets work run or emit only while one captured auth session is still the current session.
 * isActive requires four things: the close flag is clear, storage reports the session usable, the
 * storage's current session is the same object as the captured one, and the injected gate returns
 * true. call checks before and after a suspend block, and observe and state mask flows with an
 * empty value once inactive. close and publishIfActive share the instance lock, so close cannot
 * land between the check and the action.
 */
package com.sylevio.data.ownership

import com.sylevio.data.datasource.session.SessionStorage
import com.sylevio.domain.model.AuthSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class LocalOwnerSession(
    val captured: AuthSession?,
    private val storage: SessionStorage,
    private val operationsAllowed: () -> Boolean = { true }
) {
    val ownerId: String? = captured?.token?.let(::tokenOwnerId)
    val scope: OperationalOwnerScope? = storage.scopeFor(captured)
    // Every session without a scope shares this one fixed namespace.
    val namespace: String = scope?.namespace ?: "signed-out"
    // Volatile so that isActive, which does not take the lock, sees a close made on another
    // thread.
    @Volatile
    private var closed = false

    fun isActive(): Boolean = !closed &&
        storage.isUsableSession(captured) &&
        storage.sessionFlow.value === captured &&
        operationsAllowed()

    fun requireActive() {
        if (!isActive()) throw CancellationException("LOCAL_OWNER_SESSION_MISMATCH")
    }

    @Synchronized
    fun close() { closed = true }

    @Synchronized
    fun publishIfActive(action: () -> Unit): Boolean =
        if (!isActive()) false else {
            action()
            true
        }

    suspend fun <T> call(block: suspend () -> T): T {
        requireActive()
        // The second check throws away a result that was computed while the session changed or
        // closed.
        return block().also { requireActive() }
    }

    // Re-evaluated on each session emission, and flatMapLatest cancels the previous source.
    // Each source value is checked again, so nothing but empty is emitted once inactive.
    fun <T> observe(empty: T, source: () -> Flow<T>): Flow<T> =
        storage.sessionFlow.flatMapLatest {
            if (isActive()) source().map { value -> if (isActive()) value else empty } else flowOf(empty)
        }

    fun <T> state(empty: T, source: StateFlow<T>): StateFlow<T> =
        object : StateFlow<T> {
            override val value: T get() = if (isActive()) source.value else empty
            // Built from the masked value, so replay also shows empty once inactive.
            override val replayCache: List<T> get() = listOf(value)
            override suspend fun collect(collector: FlowCollector<T>): Nothing {
                // Routing through observe means collectors switch to empty when the session
                // changes, not only on source emissions.
                observe(empty) { source }.collect(collector)
                // A StateFlow never completes, so keep the collector suspended.
                awaitCancellation()
            }
        }
}
