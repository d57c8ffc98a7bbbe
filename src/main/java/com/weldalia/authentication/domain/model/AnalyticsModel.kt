/*
 * Mutable, open holder for screen, action and category strings, all starting empty.
 */
package com.weldalia.authentication.domain.model

open class AnalyticsModel {
    var screens: String = ""
    var action: String = ""
    var category: String = ""
}
