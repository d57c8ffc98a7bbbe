/*
 * Carries the back and close button values read from the back_btn and close_btn keys.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class ButtonCommandModel {
    @SerializedName("back_btn")
    var backButton: String = ""

    @SerializedName("close_btn")
    var closeButton: String = ""
}
