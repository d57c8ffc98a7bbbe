/*
 * Delivers the fetched profile JSON string to the optional listener, then broadcasts
 * GetProfileMore with true, the flag the error handlers set to false.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.common.KeyAnalytic

internal class GetProfileJsonSuccessHandler(
    private val listener: ProfileJsonListener?,
    private val viewModel: AuthManagerViewModel
) {
    suspend operator fun invoke(json: String) {
        listener?.onSuccess(json)
        viewModel.broadcastAnalyticEventUseCase.execute(
            KeyAnalytic.Event.GetProfileMore, true
        )
    }
}
