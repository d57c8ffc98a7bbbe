/*
 * Open base class holding one mutable event name, empty by default.
 */
package com.weldalia.authentication.domain.model

open class TrackRefreshTokenModel {
    var event: String = ""
}
