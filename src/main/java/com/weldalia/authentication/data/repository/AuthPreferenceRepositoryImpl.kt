/*
 * Stores authentication settings, device details, tokens and cached models as key-value entries in
 * a BasePreference store. Each property's getter reads one key and its setter writes that key.
 * Unset booleans read as false, and most non-null strings read as empty. Model properties
 * round-trip through Gson JSON. The scope and rootPath values depend on environment rather than
 * only on their own key. removeSession drops only the session entries, while clear wipes the whole
 * store.
 */
package com.weldalia.authentication.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.internal.core.preference.BasePreference
import java.util.Locale

/**
 * Keeps no cached copies, so every getter reflects what the store holds at the moment of the call.
 */
internal class AuthPreferenceRepositoryImpl(
    private val authenticationPrefs: BasePreference
) : AuthPreferenceRepository {

    /**
     * Each constant names one stored entry, so renaming a key leaves any value saved under the old
     * name unreachable to its property.
     */
    companion object {
        private const val AUTH_KEY_ENVIRONMENT = "auth_key_environment"
        private const val AUTH_KEY_CLIENT_ID = "auth_key_client_id"
        private const val AUTH_KEY_REDIRECT_URI = "auth_key_redirect_uri"
        private const val AUTH_KEY_FLOW = "auth_key_flow"
        private const val AUTH_KEY_SCOPE = "auth_key_scope"
        private const val AUTH_KEY_CLIENT_SCHEME = "auth_key_client_scheme"
        private const val AUTH_KEY_CLIENT_CLASS = "auth_key_client_class"

        private const val AUTH_KEY_DEVICE_ID = "auth_key_device_id"
        private const val AUTH_KEY_DEVICE_MODEL = "auth_key_device_model"
        private const val AUTH_KEY_LOCATION = "auth_key_location"
        private const val AUTH_KEY_IP_ADDRESS = "auth_key_ip_address"
        private const val AUTH_KEY_LANGUAGE = "auth_key_language"
        private const val AUTH_KEY_COUNTRY = "auth_key_country"
        private const val AUTH_KEY_ROOT_PATH = "auth_key_root_path"
        private const val AUTH_KEY_PACKAGE_NAME = "auth_key_package_name"
        private const val AUTH_KEY_IS_FIRST_INSTALL = "auth_key_is_first_install"
        private const val AUTH_KEY_APP_VERSION = "auth_key_app_version"
        private const val AUTH_KEY_ROOT_ACCESS = "auth_key_root_access"
        private const val AUTH_KEY_ROOT_REFRESH = "auth_key_root_refresh"
        private const val AUTH_KEY_ACCESS = "auth_key_access"
        private const val AUTH_KEY_REFRESH = "auth_key_refresh"
        private const val AUTH_KEY_REGISTER_TMN = "auth_key_register_truemoney"
        private const val AUTH_KEY_PROFILE = "auth_key_profile"
        private const val AUTH_KEY_ALERT_DATE_TIME = "auth_key_alert_date_time"
        private const val AUTH_KEY_CONFIGS = "auth_key_configs"
        private const val AUTH_KEY_ANALYTICS = "auth_key_analytics"

        private const val AUTH_KEY_VALIDATE_PROCESS = "auth_key_validate_process"
        private const val AUTH_KEY_DEBUG = "auth_key_debug"
        private const val AUTH_KEY_EXPIRE_IN = "auth_key_expire_in"
        private const val AUTH_KEY_CONFIGS_MAP = "auth_key_configs_map"

        private const val AUTH_KEY_IGNORE_CAMERA =
            "auth_key_ignore_camera_permission"
        private const val AUTH_KEY_IGNORE_STORAGE =
            "auth_key_ignore_storage_permission"
        private const val AUTH_KEY_LOGIN_URL = "auth_key_login_url"
    }

    /**
     * Reads as the production environment's value when nothing has been saved; scope and rootPath
     * both derive from this.
     */
    override var environment: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_ENVIRONMENT)
                ?: AuthEnvironment.PRODUCTION.value
        set(value) {
            authenticationPrefs.save(AUTH_KEY_ENVIRONMENT, value)
        }

    override var clientId: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_CLIENT_ID).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_CLIENT_ID, value)
        }

    /**
     * Saving an empty or whitespace-only value reads back as the fixed default URI, not the blank
     * string.
     */
    override var redirectUri: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_REDIRECT_URI)
            .orEmpty()
            .ifBlank { "https://home.example" }
        set(value) {
            authenticationPrefs.save(AUTH_KEY_REDIRECT_URI, value)
        }

    override var flow: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_FLOW).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_FLOW, value)
        }

    /**
     * If no scope is saved, it falls back to the configured default for the current environment.
     * For example, with nothing saved and no environment set, it looks up the production entry of
     * configMap and returns that entry's defaultScope.
     */
    override var scope: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_SCOPE)
            .orEmpty()
            .ifBlank {
                // A missing map, a missing entry for the environment or a null entry all yield an
                // empty scope.
                configMap?.get(environment)?.defaultScope ?: ""
            }
        set(value) {
            authenticationPrefs.save(AUTH_KEY_SCOPE, value)
        }

    override var clientScheme: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_CLIENT_SCHEME).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_CLIENT_SCHEME, value)
        }

    override var clientClass: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_CLIENT_CLASS)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_CLIENT_CLASS, value)
        }

    override var deviceId: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_DEVICE_ID).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_DEVICE_ID, value)
        }

    override var deviceModel: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_DEVICE_MODEL).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_DEVICE_MODEL, value)
        }

    override var location: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_LOCATION).orEmpty()

        set(value) {
            authenticationPrefs.save(AUTH_KEY_LOCATION, value)
        }

    override var ipAddress: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_IP_ADDRESS).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_IP_ADDRESS, value)
        }

    override var language: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_LANGUAGE).orEmpty()
        set(value) {
            // Locale.ROOT keeps lowercasing independent of the device locale, so "EN" is stored as
            // "en" everywhere; the getter returns the stored form.
            authenticationPrefs.save(AUTH_KEY_LANGUAGE, value.lowercase(Locale.ROOT))
        }

    override var country: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_COUNTRY).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_COUNTRY, value)
        }

    /**
     * Computed on each read and never stored. Alpha and staging each get their own path, and every
     * other environment value, including production, shares the last one.
     */
    override val rootPath: String
        get() {
            return when (environment) {
                AuthEnvironment.ALPHA.value -> ".TrueID-alpha/"
                AuthEnvironment.STAGING.value -> ".TrueID-staging/"
                else -> ".TrueID/"
            }
        }

    override var packageName: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_PACKAGE_NAME).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_PACKAGE_NAME, value)
        }

    /**
     * False until a value is saved, as with every boolean flag in this class.
     */
    override var isFirstInstall: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_IS_FIRST_INSTALL, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_IS_FIRST_INSTALL, value)
        }

    override var appVersion: String
        get() = authenticationPrefs.getValueString(AUTH_KEY_APP_VERSION).orEmpty()
        set(value) {
            authenticationPrefs.save(AUTH_KEY_APP_VERSION, value)
        }

    override var rootAccessToken: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_ROOT_ACCESS)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_ROOT_ACCESS, value)
        }

    override var rootRefreshToken: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_ROOT_REFRESH)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_ROOT_REFRESH, value)
        }

    override var accessToken: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_ACCESS)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_ACCESS, value)
        }

    override var refreshToken: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_REFRESH)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_REFRESH, value)
        }

    override var isRegisterTrueMoney: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_REGISTER_TMN, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_REGISTER_TMN, value)
        }

    override var profileModel: ProfileModel?
        get() {
            val json = authenticationPrefs.getValueString(AUTH_KEY_PROFILE)
            // Gson returns null for a missing stored value, so the getter yields null until a
            // profile is saved.
            return Gson().fromJson(json, ProfileModel::class.java)
        }
        set(value) {
            // A null profile serializes to the JSON literal null, which the getter parses back to
            // null.
            val formatted = Gson().toJson(value)
            authenticationPrefs.save(AUTH_KEY_PROFILE, formatted)
        }

    override var alertDateTime: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_ALERT_DATE_TIME, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_ALERT_DATE_TIME, value)
        }

    override var isIgnoreCamera: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_IGNORE_CAMERA, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_IGNORE_CAMERA, value)
        }

    override var isIgnoreStorage: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_IGNORE_STORAGE, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_IGNORE_STORAGE, value)
        }

    override var configsModel: ConfigsModel?
        get() {
            // orEmpty turns a missing entry into an empty string, which Gson parses as null rather
            // than throwing.
            val json = authenticationPrefs.getValueString(AUTH_KEY_CONFIGS).orEmpty()
            return Gson().fromJson(json, ConfigsModel::class.java)
        }
        set(value) {
            val formatted = Gson().toJson(value)
            authenticationPrefs.save(AUTH_KEY_CONFIGS, formatted)
        }

    override var configMap: Map<String, ConfigsModel?>?
        get() {
            val json = authenticationPrefs.getValueString(AUTH_KEY_CONFIGS_MAP).orEmpty()
            // TypeToken keeps the generic Map type at runtime so Gson builds ConfigsModel values
            // instead of untyped maps.
            return Gson().fromJson(json, object : TypeToken<Map<String, ConfigsModel>>() {}.type)
        }
        set(value) {
            // The whole map is rewritten on each set, so changing one environment's entry means
            // reading, modifying and saving the full map.
            authenticationPrefs.save(AUTH_KEY_CONFIGS_MAP, Gson().toJson(value))
        }

    override var analyticsModel: AnalyticsModel?
        get() {
            val json = authenticationPrefs.getValueString(AUTH_KEY_ANALYTICS).orEmpty()
            return Gson().fromJson(json, AnalyticsModel::class.java)
        }
        set(value) {
            val formatted = Gson().toJson(value)
            authenticationPrefs.save(AUTH_KEY_ANALYTICS, formatted)
        }

    override var isValidateProcess: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_VALIDATE_PROCESS, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_VALIDATE_PROCESS, value)
        }

    /**
     * The value for a never-saved key comes from the store's getValueInt.
     */
    override var expireIn: Int
        get() = authenticationPrefs.getValueInt(AUTH_KEY_EXPIRE_IN)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_EXPIRE_IN, value)
        }

    override var isDebug: Boolean
        get() = authenticationPrefs.getValueBoolean(AUTH_KEY_DEBUG, false)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_DEBUG, value)
        }

    override var loginUrl: String?
        get() = authenticationPrefs.getValueString(AUTH_KEY_LOGIN_URL)
        set(value) {
            authenticationPrefs.save(AUTH_KEY_LOGIN_URL, value)
        }

    /**
     * Removes every entry, including environment, client settings, device details and configs,
     * unlike removeSession.
     */
    override fun clear() {
        authenticationPrefs.clear()
    }

    /**
     * Logs out by removing the root and regular tokens, the registration flag and the profile.
     * Environment, client settings, device data, configs and permission flags remain.
     */
    override fun removeSession(onClear: () -> Unit) {
        authenticationPrefs.remove(AUTH_KEY_ROOT_ACCESS)
        authenticationPrefs.remove(AUTH_KEY_ROOT_REFRESH)
        authenticationPrefs.remove(AUTH_KEY_ACCESS)
        authenticationPrefs.remove(AUTH_KEY_REFRESH)
        authenticationPrefs.remove(AUTH_KEY_REGISTER_TMN)
        authenticationPrefs.remove(AUTH_KEY_PROFILE)
        // Runs synchronously after all six removals, so the callback sees the store without
        // session data.
        onClear()
    }
}
