/*
 * Declares suspend storage calls for StatusOperationState rows, each looked up by owner, type and
 * id; requireRefresh takes only an owner.
 */
package com.sylevio.data.status

interface StatusOperationStateDao {
    suspend fun insert(state: StatusOperationState)
    suspend fun update(state: StatusOperationState)
    suspend fun get(owner: String, type: String, id: String): StatusOperationState?
    suspend fun requiresV1(type: String, id: String): Int
    suspend fun requireRefresh(owner: String)
}
