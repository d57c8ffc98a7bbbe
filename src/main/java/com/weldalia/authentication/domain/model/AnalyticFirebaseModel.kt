/*
 * Mutable, open holder for page-load analytics values, each starting empty.
 */
package com.weldalia.authentication.domain.model

open class AnalyticFirebaseModel {
    var loadingUrl: String = ""
    var loadingScreen: String = ""
    var loadingEvent: String = ""
    var webViewVersion: String = ""
}
