/*
 * Keeps a process-wide connectivity flag. Registration seeds it from the active network, then a
 * network callback keeps it current.
 */
package com.weldalia.authentication.internal.core.utils.networkconnection

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

/**
 * Holds whether the device has a network, kept up to date by a network callback.
 */
internal object ConnectivityStateHolder {

    /**
     * Volatile because the callback writes it on the connectivity manager's thread, while any
     * thread may read it.
     */
    @Volatile
    var isConnected: Boolean = false
        private set

    private var registered = false

    fun registerConnectivityBroadcaster(application: Application) {
        // A second call returns here, so at most one callback is registered.
        if (registered) return
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        @Suppress("DEPRECATION")
        isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    isConnected = true
                }

                // Another network may still be up after one is lost, so the flag is re-read rather
                // than set to false.
                override fun onLost(network: Network) {
                    @Suppress("DEPRECATION")
                    isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
                }
            }
        )
        registered = true
    }
}
