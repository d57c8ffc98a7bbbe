/*
 * Profile result as a parsed ProfileModel; only onError is required, and success and completion
 * default to doing nothing.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.ProfileModel

interface ProfileListener {
    fun onSuccess(model: ProfileModel) {}
    fun onError(message: String?)
    fun onCompleted() {}
}
