/*
 * Callbacks for the mapping flow: already mapped, success, failure with a message, or cancel.
 */
package com.weldalia.authentication.presentation

interface IdentificationListener {
    fun onMappingAlready()
    fun onMappingSuccess()
    fun onMappingFailed(message: String?)
    fun onMappingCancel()
}
