/*
 * Accepts the logout response and ignores it, so a successful logout has no follow-up.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.data.model.response.LogoutResponse

internal class LogoutSuccessHandler {
    suspend operator fun invoke(response: LogoutResponse) {
        // Nothing to do
    }
}
