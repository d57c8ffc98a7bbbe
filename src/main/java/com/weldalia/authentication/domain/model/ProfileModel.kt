/*
 * User profile parsed by Gson from the payload, more and ascend keys, each left null when absent.
 * Payload holds the subject, the token expiry and the trusted owner. More holds contact and
 * account details. Every field is nullable and mutable, and each class overrides toString to list
 * its fields, so printing a ProfileModel nests the Payload and More strings inside its own.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName
import com.weldalia.authentication.data.model.response.ascend.AscendDataResponse

class ProfileModel {
    @SerializedName("payload")
    var payload: Payload? = null

    @SerializedName("more")
    var more: More? = null

    @SerializedName("ascend")
    var ascend: AscendDataResponse? = null

    class Payload {
        @SerializedName("sub")
        var sub: String? = null

        @SerializedName("exp")
        var tokenExp: Int? = null

        @SerializedName("trusted_owner")
        var trustedOwner: String? = null

        /**
         * Kotlin string templates render null as text, so an empty Payload prints
         * Payload(sub=null, tokenExp=null, trustedOwner=null).
         */
        override fun toString(): String {
            return "Payload(sub=$sub, tokenExp=$tokenExp, trustedOwner=$trustedOwner)"
        }
    }

    class More {
        @SerializedName("avatar")
        var avatar: String? = null

        @SerializedName("display_name")
        var displayName: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("login_by_account")
        var loginByAccount: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("reg_date")
        var registerDate: String? = null

        @SerializedName("thaiid_link")
        var thaiId: String? = null

        @SerializedName("bio")
        var bio: String? = null

        override fun toString(): String {
            return "More(avatar=$avatar, displayName=$displayName, email=$email, " +
                "loginByAccount=$loginByAccount, mobile=$mobile, registerDate=$registerDate, " +
                "thaiId=$thaiId, bio=$bio)"
        }
    }

    /**
     * A profile with no keys parsed prints ProfileModel(payload=null, more=null, ascend=null).
     */
    override fun toString(): String {
        return "ProfileModel(payload=$payload, more=$more, ascend=$ascend)"
    }
}
