package com.weldalia.authentication.logging

/**
 * Set by the host (AuthManager.setAuthLogTree) to receive the exceptions the SDK handles itself.
 */
interface AuthLogTree {
    fun recordHandledException(exception: Exception, logMessage: Map<String, Any>)
}
