/*
 * Flat Gson-mapped record of an event name, app name, language, page, sso id, and error
 * description and code, with snake_case JSON keys. Every field starts as an empty string rather
 * than null.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class SilentLoginTrackEventModel {
    @SerializedName("event")
    var event: String = ""

    @SerializedName("app_name")
    var appName: String = ""

    @SerializedName("language")
    var language: String = ""

    @SerializedName("page_name")
    var pageName: String = ""

    @SerializedName("sso_id")
    var ssoId: String = ""

    @SerializedName("error_desc")
    var errorDesc: String = ""

    @SerializedName("error_code")
    var errorCode: String = ""
}
