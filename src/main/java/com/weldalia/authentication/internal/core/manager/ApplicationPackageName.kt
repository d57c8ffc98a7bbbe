package com.weldalia.authentication.internal.core.manager

/**
 * packageName holds the Android package name of the app.
 */
internal enum class ApplicationPackageName(
    val packageName: String,
) {
    /**
     * Package of Android System WebView.
     */
    SystemWebView("com.google.android.webview"),
}
