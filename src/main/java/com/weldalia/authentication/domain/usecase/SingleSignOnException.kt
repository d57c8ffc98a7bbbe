/*
 * Single shared exception instance that also holds the texts for single sign-on outcomes as
 * compile-time constants. It is built with the no-argument constructor, so it carries no message
 * of its own.
 */
package com.weldalia.authentication.domain.usecase

object SingleSignOnException : Exception() {
    const val MESSAGE_TOKEN_AVAILABILITY = "This token it have availability"
    const val MESSAGE_TOKEN_EMPTY = "This access token client is empty"
    const val MESSAGE_NOT_ALLOW_PERMISSION = "Not allow permission"
    const val MESSAGE_REVOKE = "This auto logout because other application logout"
    const val MESSAGE_NOT_PARSER_MODEL = "Can't parser json model"
    const val MESSAGE_PARSER_OLD_VERSION = "This parser value from old version"
    const val MESSAGE_ALLOW_PERMISSION_HAVE_LOGIN = "Parser data case user allow permission have login session"
    const val MESSAGE_EXCEPTION = "Single sign on is exception"
}
