/*
 * Takes no token argument; instead it reads the saved access token from the view model's auth
 * preference repository into accessTokenSuccess.
 */
package com.weldalia.authentication.presentation

internal class AccessTokenSuccessAction(
    private val viewModel: AuthManagerViewModel
) : () -> Unit {
    override operator fun invoke() {
        viewModel.accessTokenSuccess.value = viewModel.authPreferenceRepository.accessToken
    }
}
