/*
 * Parses an analytics JSON document into an AnalyticsModel and stores it in the preference
 * repository, where getAnalyticsModel later reads it. Failures on either path are reported through
 * AuthLog rather than thrown.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.logging.AuthLog
import org.json.JSONObject

internal class AnalyticsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : AnalyticsModelRepository {
    private val SCREEN = "Screens"
    private val EVENTS = "Events"
    private val ACTION = "Action"
    private val CATEGORY = "Category"
    private val ACCOUNT = "Account"

    /**
     * Expects input shaped like
     * {"Screens":{..},"Events":{"Account":{"Action":{..},"Category":"c"}}}: screens and action
     * keep their nested objects as JSON text, and category keeps "c".
     */
    override fun saveAnalyticsModel(json: String) {
        try {

            val objectScreen = JSONObject(json).getJSONObject(SCREEN)

            val objectAction = JSONObject(json).getJSONObject(EVENTS)
                .getJSONObject(ACCOUNT)
                .getJSONObject(ACTION)

            val strCategory = JSONObject(json).getJSONObject(EVENTS)
                .getJSONObject(ACCOUNT)
                .getString(CATEGORY)

            // The model is assigned only after all three lookups succeed, so a missing key or bad
            // JSON leaves the previously stored model unchanged.
            authPreferenceRepository.analyticsModel = AnalyticsModel().apply {
                this.screens = objectScreen.toString()
                this.action = objectAction.toString()
                this.category = strCategory
            }
        } catch (e: Exception) {
            val events: Map<String, String> = mapOf(
                "Key" to "AnalyticsModelRepository",
                "Value" to "AnalyticsModelRepository saveAnalyticsModel() failed"
            )
            AuthLog.recordHandledException(Exception(e), events)
        }
    }

    override fun getAnalyticsModel(): AnalyticsModel {
        // The empty fallback model is never stored, so every call made while nothing is saved logs
        // again.
        return authPreferenceRepository.analyticsModel ?: AnalyticsModel().also {
            val logEvents: Map<String, String> = mapOf(
                "Key" to "AnalyticsModelRepository",
                "Value" to "getAnalyticsModel() is empty model"
            )
            AuthLog.recordHandledException(Exception("NULL"), logEvents)
        }
    }
}
