/*
 * Stores the reported access-token error, which may be null, in the view model's accessTokenError
 * holder.
 */
package com.weldalia.authentication.presentation

internal class AccessTokenErrorAction(
    private val viewModel: AuthManagerViewModel
) : (String?) -> Unit {
    override operator fun invoke(error: String?) {
        viewModel.accessTokenError.value = error
    }
}
