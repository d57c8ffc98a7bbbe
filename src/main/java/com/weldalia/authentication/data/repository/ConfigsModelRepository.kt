package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.ConfigsModel

/**
 * Configs are stored per environment and read back for the environment currently selected in
 * preferences.
 */
interface ConfigsModelRepository {
    /**
     * Save configuration data in JSON string format to the associated data source.
     *
     * @param strJson The JSON string containing configuration data to be saved.
     */
    fun saveConfigs(strJson: String)
    /**
     * Retrieve configuration data as a ConfigsModel from the associated data source.
     *
     * @return A ConfigsModel representing the retrieved configuration data.
     */
    fun getConfigs(): ConfigsModel
}
