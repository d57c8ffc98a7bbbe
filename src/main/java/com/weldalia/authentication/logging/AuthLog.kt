package com.weldalia.authentication.logging

import timber.log.Timber

/**
 * Logs the exceptions the SDK handles and hands them to the host's tree, if one is set.
 */
object AuthLog {

    private var tree: AuthLogTree? = null

    fun setTree(tree: AuthLogTree) {
        this.tree = tree
    }

    fun recordHandledException(exception: Exception, logMessage: Map<String, Any>) {
        Timber.e(exception, "(AuthModule) $logMessage")
        tree?.recordHandledException(exception, logMessage)
    }
}
