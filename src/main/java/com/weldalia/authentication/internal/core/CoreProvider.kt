package com.weldalia.authentication.internal.core

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.weldalia.authentication.internal.core.utils.networkconnection.ConnectivityStateHolder

internal class CoreProvider : Initializer<Unit> {
    /**
     * Runs at app startup via androidx.startup; the cast assumes the context passed in is the
     * Application and throws otherwise.
     */
    override fun create(context: Context) {
        ConnectivityStateHolder.registerConnectivityBroadcaster(context as Application)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No dependencies on other libraries.
        return emptyList()
    }
}
