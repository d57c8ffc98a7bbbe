/*
 * Gson-mapped holder for a package name, a client id and the root access and refresh tokens, all
 * nullable and null by default.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class RootTokenModel {
    @SerializedName("package_name")
    var packageName: String? = null

    @SerializedName("client_id")
    var clientId: String? = null

    @SerializedName("root_access_token")
    var rootAccessToken: String? = null

    @SerializedName("root_refresh_token")
    var rootRefreshToken: String? = null
}
