/*
 * Callbacks for a binding flow's outcome: success, already bound, or error.
 */
package com.weldalia.authentication.presentation

interface BindingTrueMoneyListener {
    fun onBindingSuccess()
    fun onBindingAlready()
    fun onBindingError(message: String?)
}
