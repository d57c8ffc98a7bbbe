/*
 * Static helpers for network code: printNull logs a missing argument, and hasInternetAccess first
 * asks ConnectivityManager for a connected network, then confirms reachability with a real HTTP
 * request.
 */
package com.vellelia.truelifelogin.httpclient

import android.content.Context
import android.net.ConnectivityManager
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Logcat
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * <h1>Validate</h1>
 */
class Validate {
    companion object {

        private val TAG = Validate::class.java.simpleName
        fun printNull(name: String) {
            Logcat.e(TAG, "Argument '$name' is null")
        }

        /**
         * Check internet access
         * @param context: Context
         * @return true if there is a connected network and the connectivity check succeeds, false if not
         */
        @JvmStatic
        fun hasInternetAccess(context: Context?): Boolean {
            // A null context is logged through printNull and returns false without touching the
            // network.
            context?.let {
                val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ani = cm.activeNetworkInfo

                // A missing or disconnected active network returns false at once, skipping the
                // HTTP probe.
                return if (ani != null && ani.isConnected) {
                    checkInternetAccess()
                } else {
                    false
                }
            } ?: run {
                printNull("Context >> hasInternetAccess")
                return false
            }
        }

        private fun checkInternetAccess(): Boolean {
            return try {
                // Get Connection
                val urlc = URL(APIs.url_google_204).openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close") // For Close Connection
                // Bounds the connect phase and the wait for the reply to 1500 ms each.
                urlc.connectTimeout = 1500
                urlc.readTimeout = 1500
                // Access counts only when the reply is exactly 204 with zero content length; any
                // other status, or a 204 carrying a body, gives false.
                urlc.connect()

                // Return
                urlc.responseCode == HttpURLConnection.HTTP_NO_CONTENT && urlc.contentLength == 0
            } catch (e: IOException) {
                // Any IOException, including a connect timeout or failed host lookup, is logged
                // and reported as no access.
                e.printStackTrace()
                Logcat.e(TAG, "ERROR IOException : ${e.message}")

                // Return
                false
            }
        }
    }
}
