/*
 * Abstract ViewModel base that makes each web-view screen ViewModel implement analytics calls for
 * screens, events and URL-tagged records.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.internal.core.base.ScopedViewModel

abstract class BaseWebViewViewModel : ScopedViewModel() {

    abstract fun sendAnalyticsScreen(screenName: String)
    abstract fun sendAnalyticsEvent(eventName: String, isSuccess: Boolean)
    abstract fun sendAnalyticsFirebase(url: String, screen: String, event: String)
}
