package com.sylevio.data.di

import com.sylevio.data.status.ProofCommandStore
import com.sylevio.data.status.StatusOperation
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Exposes ProofCommandStore.confirmed, bound to receiver, as a suspend function value; arity 3
 * counts the continuation parameter.
 */
private class ProofCommandConfirmedRef(
    receiver: Any,
) : FunctionReferenceImpl(3, receiver, ProofCommandStore::class.java, "confirmed", "confirmed(Lcom/sylevio/data/status/StatusOperation;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), suspend (StatusOperation, String) -> Boolean {
    override suspend fun invoke(p1: StatusOperation, p2: String): Boolean =
        (receiver as ProofCommandStore).confirmed(p1, p2)
}
