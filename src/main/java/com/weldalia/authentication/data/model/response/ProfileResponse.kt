/*
 * Gson builds a user profile from JSON. It holds top-level account fields, a TrueId block of
 * mobile and email, and a Refs block. Refs points to a truecorp entry and to an ascend entry that
 * AscendDataResponse parses. Every level is nullable, so callers walk the chain with safe calls.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName
import com.weldalia.authentication.data.model.response.ascend.AscendDataResponse

class ProfileResponse {

    @SerializedName("uid")
    val uid: Int? = null

    @SerializedName("display_name")
    val displayName: String? = null

    @SerializedName("login_by_account")
    val loginByAccount: String? = null

    @SerializedName("reg_date")
    val regDate: String? = null

    @SerializedName("trueid")
    val trueId: TrueId? = null

    @SerializedName("refs")
    val refs: Refs? = null

    @SerializedName("avatar")
    val avatar: String? = null

    class TrueId {
        @SerializedName("mobile")
        val mobile: String? = null

        @SerializedName("email")
        val email: String? = null
    }

    class Refs {
        @SerializedName("truecorp")
        val trueCorp: TrueCorp? = null
        @SerializedName("ascend")
        val ascendDataResponse: AscendDataResponse? = null

        class TrueCorp {

            @SerializedName("trueid")
            val trueId: TrueId? = null

            /**
             * This TrueId is separate from the outer ProfileResponse.TrueId and holds only the
             * thaiid_link value.
             */
            class TrueId {
                @SerializedName("thaiid_link")
                val thaiIdLink: String? = null
            }
        }
    }

}
