/*
 * Declares the settings and session values that the authentication code keeps as properties, plus
 * two calls that wipe them.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.ProfileModel

/*
* Preference repository
* */
internal interface AuthPreferenceRepository {
    var expireIn: Int
    var environment: String
    var clientId: String
    var redirectUri: String
    var flow: String
    var scope: String
    var clientScheme: String
    /**
     * clientClass is the only nullable setting in this client group; the others are non-null
     * Strings.
     */
    var clientClass: String?
    var deviceId: String
    var deviceModel: String
    var location: String
    var ipAddress: String
    var language: String
    var country: String
    /**
     * Read-only here, so callers cannot assign a root path through this interface.
     */
    val rootPath: String
    var packageName: String
    var isFirstInstall: Boolean
    var appVersion: String

    var rootAccessToken: String?
    var rootRefreshToken: String?
    var accessToken: String?
    var refreshToken: String?
    var isRegisterTrueMoney: Boolean
    var profileModel: ProfileModel?

    var alertDateTime: Boolean

    var isIgnoreCamera: Boolean
    var isIgnoreStorage: Boolean

    var configsModel: ConfigsModel?

    var configMap: Map<String, ConfigsModel?>?

    var analyticsModel: AnalyticsModel?

    var isValidateProcess: Boolean

    var isDebug: Boolean

    var loginUrl: String?

    fun clear()
    /**
     * Takes an onClear callback, whereas clear() takes no arguments; when the callback runs is
     * left to the implementation.
     */
    fun removeSession(onClear: () -> Unit)
}
