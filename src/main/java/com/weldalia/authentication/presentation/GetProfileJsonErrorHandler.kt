/*
 * Handles a failed fetch of the profile as raw JSON: the optional listener gets the throwable's
 * message, possibly null, and a GetProfileMore event flagged false is broadcast through the view
 * model.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.common.KeyAnalytic
import kotlinx.coroutines.flow.FlowCollector

internal class GetProfileJsonErrorHandler(
    private val listener: ProfileJsonListener?,
    private val viewModel: AuthManagerViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<String>,
        throwable: Throwable
    ) {
        listener?.onError(throwable.message)
        viewModel.broadcastAnalyticEventUseCase.execute(
            KeyAnalytic.Event.GetProfileMore, false
        )
    }
}
