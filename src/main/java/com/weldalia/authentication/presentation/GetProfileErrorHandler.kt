/*
 * Handles a failed profile fetch by passing the throwable's message, which may be null, to the
 * optional listener and then broadcasting a GetProfileMore analytic event with false.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.domain.model.ProfileModel

import kotlinx.coroutines.flow.FlowCollector

internal class GetProfileErrorHandler(
    private val listener: ProfileListener?,
    private val viewModel: AuthManagerViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<ProfileModel>,
        throwable: Throwable
    ) {
        // A null listener only skips the callback; the analytic event below is still sent.
        listener?.onError(throwable.message)
        viewModel.broadcastAnalyticEventUseCase.execute(
            KeyAnalytic.Event.GetProfileMore, false
        )
    }
}
