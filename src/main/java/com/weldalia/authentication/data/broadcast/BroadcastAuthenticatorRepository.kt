/*
 * Declares success and revoke signals; each is published by a setter and observed as a flow of
 * Unit.
 */
package com.weldalia.authentication.data.broadcast

import kotlinx.coroutines.flow.Flow

interface BroadcastAuthenticatorRepository {
    fun setActionSuccess()
    fun receiveActionSuccess(): Flow<Unit>

    fun setActionRevoke()
    fun receiveActionRevoke(): Flow<Unit>
}
