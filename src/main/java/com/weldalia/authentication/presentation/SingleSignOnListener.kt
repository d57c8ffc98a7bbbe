/*
 * Single sign-on outcome callbacks: completed, or revoked.
 */
package com.weldalia.authentication.presentation

interface SingleSignOnListener {
    fun onCompleted()
    fun onRevoke()
}
