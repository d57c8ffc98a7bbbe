/*
 * Turns an event name into an Events record and hands it to the analytics broadcast repository.
 * Action definitions arrive as one JSON string on the analytics model. The entry keyed by the
 * event name becomes an AnalyticActionModel, which is combined with the model's category and the
 * success flag to choose a label. A missing definition, an unknown event or a parse failure means
 * nothing is broadcast.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepository
import com.weldalia.authentication.data.repository.AnalyticsModelRepository
import com.weldalia.authentication.domain.model.AnalyticActionModel
import com.weldalia.authentication.domain.model.AnalyticActionModel.StatusCode
import com.weldalia.authentication.domain.model.Events
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.json.JSONObject

@ExperimentalCoroutinesApi
class BroadcastAnalyticEventUseCaseImpl(
    private val analyticsModelRepository: AnalyticsModelRepository,
    private val broadcastAnalyticsEventRepository: BroadcastAnalyticsEventRepository
) : BroadcastAnalyticEventUseCase {

    /**
     * The elvis return skips setEvent entirely when no action is found, so only matched events
     * reach the repository.
     */
    override fun execute(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticsEventRepository.setEvent(
            parserActionToEvent(
                manualFindAction(eventName),
                analyticsModelRepository.getAnalyticsModel().category, isSuccess
            ) ?: return
        )
    }

    private fun manualFindAction(eventName: String): AnalyticActionModel? {
        return try {

            val action = analyticsModelRepository.getAnalyticsModel().action.takeIf { it.isNotEmpty() }
                ?: return null
            val jsonAllAction = JSONObject(action)
            // Each entry is expected to be an object with a required name, an optional reason
            // array of strings and an optional status_code array of objects. A missing name throws
            // and is caught below.
            if (jsonAllAction.has(eventName)) jsonAllAction.getJSONObject(eventName)
                .let { actionObj ->
                    val listReason = ArrayList<String>()
                    val jsonArrayReason = actionObj.optJSONArray("reason")
                    jsonArrayReason?.let { jsonArray ->
                        for (i in 0 until jsonArray.length()) {
                            listReason.add(jsonArray.getString(i))
                        }
                    }

                    val listStatusCode = ArrayList<StatusCode>()
                    val jsonArrayStatusCode = actionObj.optJSONArray("status_code")
                    jsonArrayStatusCode?.let { jsonArray ->
                        for (i in 0 until jsonArray.length()) {
                            val jsonStatusCode = jsonArray.getJSONObject(i).toString()
                            val statusCode = Gson().fromJson(
                                jsonStatusCode,
                                StatusCode::class.java
                            )
                            listStatusCode.add(statusCode)
                        }
                    }
                    AnalyticActionModel(
                        actionObj.getString("name"),
                        listReason, listStatusCode
                    )
                } else null
        } catch (ex: Exception) {
            // A wrong element type anywhere in the entry, or malformed JSON, drops the whole
            // action rather than keeping part of it.
            null
        }
    }

    private fun parserActionToEvent(
        actionModel: AnalyticActionModel?,
        category: String,
        isSuccess: Boolean
    ): Events? {
        return if (actionModel == null) null else {
            val action = actionModel.name
            val reason = actionModel.reason
            val statusCode = actionModel.statusCode
            // A label is built only when exactly one of the two lists has entries. If both are
            // empty or both are filled, the label is empty, but the event is still emitted.
            val label =
                when {
                    reason.isNotEmpty() && statusCode.isEmpty() -> getLabelFromReason(
                        reason,
                        isSuccess
                    )
                    reason.isEmpty() && statusCode.isNotEmpty() -> getLabelFromStatusCode(
                        statusCode,
                        isSuccess
                    )
                    else -> ""
                }
            Events(category, action, label)
        }
    }

    /**
     * With two or more reasons, index 0 is the success label and index 1 the failure label, and
     * later items are ignored. A single reason serves both outcomes. Example: ["ok","denied"] with
     * isSuccessful false yields "denied".
     */
    private fun getLabelFromReason(reason: List<String>, isSuccessful: Boolean): String {
        return if (reason.size > 1) {
            if (isSuccessful) reason[0] else reason[1]
        } else {
            reason[0]
        }
    }

    /**
     * Uses the same success/failure pairing as reasons and joins code and message with a comma.
     * For example, (200, Success) and (401, Unauthorized) with a failure give "401,Unauthorized".
     * It is only called with a non-empty list.
     */
    private fun getLabelFromStatusCode(
        statusCode: List<StatusCode>,
        isSuccessful: Boolean
    ): String {
        return if (statusCode.size > 1) {
            val code = if (isSuccessful) statusCode[0].code else statusCode[1].code
            val msg = if (isSuccessful) statusCode[0].message else statusCode[1].message
            "$code,$msg"
        } else {
            val code = statusCode[0].code
            val msg = statusCode[0].message
            "$code,$msg"
        }
    }
}
