/*
 * Fetches three remote JSON blobs through SDKHttpServices.loadFireBase and persists them with
 * FileSecurity under "configs", "errors" and "analytics". Each response is read as a "code" int
 * and a "data" object. When the fetch fails, a previously saved file is kept, or else the bundled
 * asset of the same name is used. Only the URL config is parsed: jsonBinding copies the "sdk"
 * object's sc value and the fields of the object keyed by the preference environment into static
 * APIs fields, then passes three of them to UtilsSDK.bindPrefsFireBase.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context

import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.httpclient.SDKJsonParser

import java.net.HttpURLConnection

import org.json.JSONException
import org.json.JSONObject

class AAAConfigurations {

    companion object {

        private val TAG = AAAConfigurations::class.java.simpleName

        @JvmStatic
        fun loadUrlConfig(context: Context, pf: PreferencesTrueID) {

            // Used as a top-level key of the config JSON; with no matching key, jsonBinding stops
            // after setting sc.
            val environment = pf.environment

            val urlConfig = "https://sdk-assets.example/config.txt"

            val jsonObject = SDKHttpServices(context).loadFireBase(urlConfig)

            try {
                // On a non-200 code the last saved copy wins over the asset. The asset is used
                // only when nothing was saved, and it is then written so the next failure reads
                // the file.
                if (jsonObject.getInt(SDKJsonParser.CODE) == HttpURLConnection.HTTP_OK) {
                    val data = jsonObject.getJSONObject(SDKJsonParser.DATA).toString()
                    // jsonBinding swallows its own parse errors, so the data is still written even
                    // if binding stopped partway through.
                    jsonBinding(context, data, environment)
                    FileSecurity.write(context, Files.Configs, data)
                } else {
                    val exists = FileSecurity.isExists(context, Files.Configs)
                    if (exists) {
                        val resFile = FileSecurity.read(context, Files.Configs)
                        jsonBinding(context, resFile, environment)
                    } else {
                        Logcat.w(TAG, "(Configs) Can't load from server, auto using embed file.")
                        val embedFile = FileSecurity.readAssets(context, Files.Configs)
                        jsonBinding(context, embedFile, environment)
                        FileSecurity.write(context, Files.Configs, embedFile)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                val embedFile = FileSecurity.readAssets(context, Files.Configs)
                jsonBinding(context, embedFile, environment)
                FileSecurity.write(context, Files.Configs, embedFile)
            }
        }

        /**
         * Works like loadUrlConfig but only persists the data and never parses it. On a non-200
         * code with an existing file, nothing changes.
         */
        @JvmStatic
        fun loadError(context: Context) {

            val urlError = "https://sdk-assets.example/error_codes.json"

            val jsonObject = SDKHttpServices(context).loadFireBase(urlError)

            try {
                if (jsonObject.getInt(SDKJsonParser.CODE) == HttpURLConnection.HTTP_OK) {
                    val data = jsonObject.getJSONObject(SDKJsonParser.DATA).toString()
                    FileSecurity.write(context, Files.Errors, data)
                } else {
                    val exists = FileSecurity.isExists(context, Files.Errors)
                    if (!exists) {
                        Logcat.w(TAG, "(Errors) Can't load from server, auto using embed file.")
                        val embedFile = FileSecurity.readAssets(context, Files.Errors)
                        FileSecurity.write(context, Files.Errors, embedFile)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                val embedFile = FileSecurity.readAssets(context, Files.Errors)
                FileSecurity.write(context, Files.Errors, embedFile)
            }
        }

        /**
         * Unlike the other loaders, a malformed response only prints the stack trace. There is no
         * asset fallback, so "analytics" can stay absent, and AAATracking.screen then reports
         * nothing.
         */
        @JvmStatic
        fun loadGA(context: Context) {
            val urlGA = "https://sdk-assets.example/analytics.json"

            val response = SDKHttpServices(context).loadFireBase(urlGA)

            try {
                if (response.getInt(SDKJsonParser.CODE) == HttpURLConnection.HTTP_OK) {
                    val data = response.getJSONObject(SDKJsonParser.DATA).toString()
                    FileSecurity.write(context, Files.Analytics, data)
                } else {
                    val exists = FileSecurity.isExists(context, Files.Analytics)
                    if (!exists) {
                        Logcat.w(TAG, "(GAs) Can't load from server, auto using embed file.")
                        val embedFile = FileSecurity.readAssets(context, Files.Analytics)
                        FileSecurity.write(context, Files.Analytics, embedFile)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        /**
         * Binds straight from the bundled asset, with no network call and no write to the saved
         * file; "Bundle" only labels the log line.
         */
        fun loadBundle(context: Context, pf: PreferencesTrueID) {
            val json = FileSecurity.readAssets(context, Files.Configs)
            val environment = pf.environment
            jsonBinding(context, json, environment, "Bundle")
        }

        /**
         * Fields are assigned in order. The first missing key throws, which leaves the earlier
         * APIs fields updated and the later ones at their previous values, and skips
         * bindPrefsFireBase.
         */
        private fun jsonBinding(context: Context, strJson: String, environment: String, from: String = "Fetch") {
            try {
                Logcat.w(TAG, "($from) Load URLs configs in environment : $environment")
                val config = JSONObject(strJson)
                APIs.sc = config.getJSONObject("sdk").getString("sc")
                APIs.web_signin_url = config.getJSONObject(environment).getString("web_signin_url")
                APIs.web_signup_url = config.getJSONObject(environment).getString("web_signup_url")
                APIs.web_verify_thaiid_url = config.getJSONObject(environment).getString("web_verify_thaiid_url")
                APIs.jwk_url = config.getJSONObject(environment).getString("jwk_url")
                APIs.web_recovery_url = config.getJSONObject(environment).getString("web_recovery_url")
                APIs.api_get_token_url = config.getJSONObject(environment).getString("api_get_token_url")
                APIs.api_get_user_info_url = config.getJSONObject(environment).getString("api_get_user_info_url")
                APIs.policy_th_url = config.getJSONObject(environment).getString("policy_th_url")
                APIs.policy_en_url = config.getJSONObject(environment).getString("policy_en_url")
                APIs.term_th_url = config.getJSONObject(environment).getString("term_th_url")
                APIs.term_en_url = config.getJSONObject(environment).getString("term_en_url")
                // Some JSON keys differ from the field names: api_revoke_url feeds revoke_url,
                // server_datetime feeds api_server_time, and ntp_android feeds api_server_ntp.
                APIs.revoke_url = config.getJSONObject(environment).getString("api_revoke_url")
                // timeout and time_refresh_token must be JSON numbers; a string value throws and
                // ends binding here.
                APIs.timeout = config.getJSONObject(environment).getInt("timeout")
                APIs.time_refresh_token = config.getJSONObject(environment).getInt("time_refresh_token")
                APIs.api_get_root_token_credential = config.getJSONObject(environment).getString("api_get_root_token_credential")
                APIs.kid_android = config.getJSONObject(environment).getString("kid_android")
                APIs.default_scope = config.getJSONObject(environment).getString("default_scope")
                APIs.api_auth_qrcode = config.getJSONObject(environment).getString("api_auth_qrcode")
                APIs.api_server_time = config.getJSONObject(environment).getString("server_datetime")
                APIs.tmn_binding_url = config.getJSONObject(environment).getString("tmn_binding_url")
                APIs.api_server_ntp = config.getJSONObject(environment).getString("ntp_android")
                APIs.web_update_password = config.getJSONObject(environment).getString("web_update_password")

                // Reached only when every field above was read successfully.
                UtilsSDK.bindPrefsFireBase(context, APIs.jwk_url, APIs.kid_android, APIs.api_get_token_url)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
