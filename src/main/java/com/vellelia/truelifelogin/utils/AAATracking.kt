/*
 * Looks up analytics entries in a nullable TrackingService and forwards them to a nullable
 * LoginServiceListener; if either is null, the call does nothing.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context

import com.vellelia.truelifelogin.interfaces.LoginServiceListener

class AAATracking(private val trackingService: TrackingService?, private val listener: LoginServiceListener?) {

    companion object {
        private val TAG = AAATracking::class.java.simpleName
    }

    fun event(name: String, isSuccess: Boolean) {
        if (name.isEmpty()) {
            return
        }
        // A null action list means no listener call. Otherwise UtilsSDK.getEvents shapes the
        // actions by the success flag.
        val actions = trackingService?.getEvents(name)
        if (actions != null) {
            Logcat.i(TAG, "onTrackingEvent : $name")
            val events = UtilsSDK.getEvents(actions, isSuccess)
            listener?.onReceivedEvent(events)
        }
    }

    fun screen(context: Context, name: String) {
        try {
            Logcat.i(TAG, "onTrackingScreens : $name")
            // The file check comes before the empty-name check, so an empty name is still logged.
            // A null screen from the service is forwarded as null.
            if (FileSecurity.isExists(context, Files.Analytics)) {
                if (name.isEmpty()) {
                    return
                }
                val screen = trackingService?.getScreens(name)
                listener?.onReceivedScreen(screen)
            } else {
                Logcat.i(TAG, "onTrackingScreens isFilePresent is false")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
