/*
 * Selects which account page a web flow opens: login, register, forgot or update password.
 */
package com.weldalia.authentication.presentation

enum class OpenFunction {
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD,
    UPDATE_PASSWORD
}
