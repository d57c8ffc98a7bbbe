/*
 * Resolves a screen name to its reported analytics name and passes the resulting Screens to the
 * screen broadcast repository.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsScreenRepository
import com.weldalia.authentication.data.repository.AnalyticsModelRepository
import com.weldalia.authentication.domain.model.Screens
import org.json.JSONObject

class BroadcastAnalyticScreenUseCaseImpl(
    private val analyticsModelRepository: AnalyticsModelRepository,
    private val broadcastAnalyticsScreenRepository: BroadcastAnalyticsScreenRepository,
) : BroadcastAnalyticScreenUseCase {

    override fun execute(screenName: String) {
        broadcastAnalyticsScreenRepository.setScreen(manualFindScreen(screenName))
    }

    /**
     * The model's screens field is read as a JSON object that maps given names to reported names.
     * If the JSON is empty or has no matching key, the given name is broadcast unchanged. For
     * example, "login" becomes whatever string is stored under "login".
     */
    private fun manualFindScreen(screenName: String) =
        analyticsModelRepository.getAnalyticsModel().screens.let { json ->
            if (json.isEmpty()) {
                Screens(screenName)
            } else {
                JSONObject(json).let { jsonObject ->
                    if (jsonObject.has(screenName)) {
                        Screens(jsonObject.getString(screenName))
                    } else {
                        Screens(screenName)
                    }
                }
            }
        }
}
