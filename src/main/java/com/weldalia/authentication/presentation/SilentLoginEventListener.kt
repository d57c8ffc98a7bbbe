/*
 * Host-side hooks for silent login: supply the URL, run JavaScript, handle button commands, and
 * receive errors and tracking calls.
 */
package com.weldalia.authentication.presentation

interface SilentLoginEventListener {
    fun onGetUrl(): String
    fun onCallJavaScript(script: String)
    fun onHandleButton(command: String)
    fun onError(exception: Exception, errorMap: Map<String, Any>)
    fun onTrackScreen(screenName: String)
    fun onTrackEvent(screenName: String, eventName: String)
}
