package com.sylevio.data.repository

/**
 * Has no members or constructor parameters and carries no state.
 */
class DefaultDeliveryRepositoryExternalSyntheticBackportWithForwarding0
