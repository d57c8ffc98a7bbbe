/*
 * Contract to save analytics settings from raw JSON and read them back as an AnalyticsModel.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.AnalyticsModel

interface AnalyticsModelRepository {
    fun saveAnalyticsModel(json: String)
    fun getAnalyticsModel(): AnalyticsModel
}
