/*
 * Reads root and client access and refresh tokens from the app's private SharedPreferences file,
 * which is named after its package, and can wipe that file. Each getter falls back to an empty
 * default when its key is absent.
 */
package com.weldalia.authentication.utils

import android.content.Context
import android.content.SharedPreferences

class PreferencesTrueID(context : Context) {
    private val sp : SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    /**
     * One editor is created up front and reused. clearData uses commit, which writes synchronously
     * and blocks until the file is saved.
     */
    private val editor = sp.edit()

    fun clearData() {
        editor.clear().commit()
    }

    val accessTokenRoot : String? get() {
        return sp.getString(KEY_ACCESS_TOKEN_ROOT, "")
    }

    val accessTokenClient : String? get() {
        return sp.getString(KEY_ACCESS_TOKEN_CLIENT, "")
    }

    val refreshTokenRoot : String? get() {
        return sp.getString(KEY_REFRESH_TOKEN_ROOT, "")
    }

    val refreshTokenClient : String? get() {
        return sp.getString(KEY_REFRESH_TOKEN_CLIENT, "")
    }

    companion object {
        private const val KEY_ACCESS_TOKEN_ROOT = "access_token_root"
        private const val KEY_ACCESS_TOKEN_CLIENT = "access_token_client"
        private const val KEY_REFRESH_TOKEN_ROOT = "refresh_token_root"
        private const val KEY_REFRESH_TOKEN_CLIENT = "refresh_token_client"
    }
}
