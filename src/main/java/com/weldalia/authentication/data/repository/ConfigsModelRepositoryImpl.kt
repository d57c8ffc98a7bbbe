/*
 * Parses a configuration JSON string into one ConfigsModel per environment and stores the map in
 * the preference repository's configMap. getConfigs later reads the entry for the currently
 * selected environment, so saveConfigs must have succeeded first; otherwise getConfigs logs the
 * problem and returns an empty ConfigsModel. Each environment model also receives the shared
 * sdk.sc key, the qr.scanner group, and a whitelist of base URLs taken from its own top-level
 * values.
 */
package com.weldalia.authentication.data.repository

import androidx.core.util.PatternsCompat
import com.google.gson.Gson
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.logging.AuthLog
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

internal class ConfigsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : ConfigsModelRepository {

    private val gson = Gson()

    override fun saveConfigs(strJson: String) {
        try {
            // Both shared sections are read before any environment is built. If sdk.sc or
            // qr.scanner is missing, JSONObject throws, the catch block logs it, and configMap
            // keeps its previous value.
            val keySc = JSONObject(strJson).getJSONObject("sdk").getString("sc")
            val scanner = JSONObject(strJson).getJSONObject("qr")
                .getJSONObject("scanner").toString()
            // An environment with no object in the JSON maps to null rather than being left out,
            // so getConfigs falls back to the empty model for that environment.
            authPreferenceRepository.configMap = mapOf(
                AuthEnvironment.ALPHA.value to mapConfigByEnvironment(
                    AuthEnvironment.ALPHA.value,
                    strJson,
                    keySc,
                    scanner
                ),
                AuthEnvironment.STAGING.value to mapConfigByEnvironment(
                    AuthEnvironment.STAGING.value,
                    strJson,
                    keySc,
                    scanner
                ),
                AuthEnvironment.PRODUCTION.value to mapConfigByEnvironment(
                    AuthEnvironment.PRODUCTION.value,
                    strJson,
                    keySc,
                    scanner
                )
            )
        } catch (e: Exception) {
            AuthLog.recordHandledException(
                Exception(e),
                mapOf(
                    "Key" to "ConfigsModelRepository",
                    "Value" to "ConfigsModelRepository saveConfigs() failed"
                )
            )
        }
    }

    /**
     * Returns null when strJson has no object under the environment key. Otherwise Gson
     * deserializes that object, and the shared fields then overwrite it. The scanner string is
     * parsed again for each environment, so every model gets its own ScannerGroup.
     */
    private fun mapConfigByEnvironment(
        environment: String,
        strJson: String,
        keySc: String,
        scanner: String
    ): ConfigsModel? = JSONObject(strJson).optJSONObject(environment)?.toString()?.let { json ->
        gson.fromJson(json, ConfigsModel::class.java).also {
            it.keySC = keySc
            it.scanner = gson.fromJson(
                scanner, ConfigsModel.ScannerGroup::class.java
            )
            it.whitelistUrl = getWhitelistUrl(json)
        }
    }

    override fun getConfigs(): ConfigsModel =
        authPreferenceRepository.configMap?.get(
            authPreferenceRepository.environment
        ) ?: run {
            AuthLog.recordHandledException(
                Exception("NULL"),
                mapOf(
                    "Key" to "ConfigsModelRepository",
                    "Value" to "getConfigs() is empty model"
                )
            )
            ConfigsModel()
        }

    // Collects the distinct base URLs of the top-level plain values that look like web URLs.
    private fun getWhitelistUrl(json: String): List<String> {
        val jsonObject = JSONObject(json)
        return jsonObject.keys().asSequence().associateWith { key ->
            val value = jsonObject[key]
            if (value is JSONArray || value is JSONObject || value == JSONObject.NULL) {
                null
            } else {
                value.toString()
            }
        }.mapNotNull { getBaseUrl(it.value) }
            .filter {
                PatternsCompat.WEB_URL.matcher(it).matches()
            }.distinct()
    }

    private fun getBaseUrl(stringUrl: String?): String? {
        stringUrl ?: return null
        return try {
            val url = URL(stringUrl)
            url.protocol + "://" + url.authority
        } catch (e: Exception) {
            null
        }
    }
}
