/*
 * Single callback signalled once a logout has completed.
 */
package com.weldalia.authentication.presentation

interface LogoutListener {
    fun onCompleted()
}
