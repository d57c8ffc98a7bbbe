/*
 * Hands profile results and failure messages from callers of the setters to collectors of the
 * receive flows, over two unbuffered channels in the companion object that all instances share.
 * Setters return at once and send from a fresh IO coroutine, which waits until a collector takes
 * the value.
 */
package com.weldalia.authentication.data.broadcast

import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.internal.core.extensions.launchSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow

internal class BroadcastStateProfileRepositoryImpl : BroadcastStateProfileRepository {
    companion object {
        internal val singleSuccess = Channel<ProfileModel>()
        internal val singleFail = Channel<String>()
    }

    override fun setSuccess(model: ProfileModel) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleSuccess.send(model)
        }
    }

    override fun receiveSuccess(): Flow<ProfileModel> {
        // Each value reaches only one collector, even when several collect at once.
        return singleSuccess.receiveAsFlow()
    }

    override fun setFail(message: String) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            singleFail.send(message)
        }
    }

    override fun receiveFail(): Flow<String> {
        return singleFail.receiveAsFlow()
    }
}
