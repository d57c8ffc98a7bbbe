/*
 * Passes a fetched ProfileModel to the optional listener and then broadcasts GetProfileMore with
 * true; the analytic call runs even when no listener is set.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.domain.model.ProfileModel

internal class GetProfileSuccessHandler(
    private val listener: ProfileListener?,
    private val viewModel: AuthManagerViewModel
) {
    suspend operator fun invoke(model: ProfileModel) {
        listener?.onSuccess(model)
        viewModel.broadcastAnalyticEventUseCase.execute(
            KeyAnalytic.Event.GetProfileMore, true
        )
    }
}
