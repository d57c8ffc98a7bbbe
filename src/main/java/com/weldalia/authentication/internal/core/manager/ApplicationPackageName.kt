package com.weldalia.authentication.internal.core.manager

/**
 * appName holds the Android package name of the app.
 */
internal enum class ApplicationPackageName(
    val appName: String,
) {
    /**
     * Package of Android System WebView.
     */
    SystemWebView("com.google.android.webview"),
}
