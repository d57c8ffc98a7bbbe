/*
 * Remote configuration parsed by Gson: endpoint and web page URLs, an allowed-URL list, key
 * identifiers, a default scope and localized scanner texts. Every string starts empty and the
 * scanner group starts null. Because the class builds through its no-arg constructor, a key
 * missing from the JSON leaves its default in place. Of the top-level properties, only
 * whitelistUrl, keySC and scanner are var, so only these can be reassigned after parsing.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

open class ConfigsModel {
    @SerializedName("api_get_token_url")
    val apiGetTokenUrl: String = ""

    @SerializedName("api_get_user_info_url")
    val apiGetUserInfoUrl: String = ""

    @SerializedName("api_revoke_url")
    val apiRevokeUrl: String = ""

    @SerializedName("api_auth_qrcode")
    val apiAuthQrCode: String = ""

    @SerializedName("ntp_android")
    val apiNtpTimeUrl: String = ""

    @SerializedName("jwk_url")
    val apiJwkUrl: String = ""

    @SerializedName("tmn_binding_url")
    val apiTmnBindingUrl: String = ""

    @SerializedName("web_recovery_url")
    val webRecoveryUrl: String = ""

    @SerializedName("web_signin_url")
    val webSignInUrl: String = ""

    @SerializedName("web_signup_url")
    val webSignUpUrl: String = ""

    @SerializedName("web_update_password")
    val webUpdatePassword: String = ""

    @SerializedName("web_verify_thaiid_url")
    val webVerifyThaiIdUrl: String = ""

    @SerializedName("whitelist_url")
    var whitelistUrl: List<String> = emptyList()

    @SerializedName("kid_android")
    val kidAndroid: String = ""

    @SerializedName("default_scope")
    val defaultScope: String = ""

    @SerializedName("sc")
    var keySC: String = ""

    @SerializedName("scanner")
    var scanner: ScannerGroup? = null

    /**
     * Groups scanner texts by language: th and en each hold one Scanner, or null when that key is
     * absent.
     */
    class ScannerGroup {
        @SerializedName("th")
        var scannerTh: Scanner? = null

        @SerializedName("en")
        var scannerEn: Scanner? = null

        /**
         * Holds one language's scan prompt plus the confirmation header, message and button texts,
         * each empty unless provided.
         */
        class Scanner {
            @SerializedName("scan_msg_1")
            val scanMessage: String = ""

            @SerializedName("scan_login")
            val confirmHeader: String = ""

            @SerializedName("confirm_msg_1")
            val confirmMessage: String = ""

            @SerializedName("confirm_button")
            val confirmButton: String = ""
        }
    }
}
