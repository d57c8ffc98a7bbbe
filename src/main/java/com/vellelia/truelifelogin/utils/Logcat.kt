/*
 * Wraps android.util.Log so that every tag carries a common prefix and messages are written only
 * in debug builds unless the caller forces them. Each level has a three-argument form that logs
 * when BuildVariant.DEBUG or the always flag is true. Each also has a two-argument form that
 * passes false, so it logs only when DEBUG is true.
 */
package com.vellelia.truelifelogin.utils

import android.util.Log
import com.vellelia.truelifelogin.interfaces.BuildVariant

class Logcat {
    companion object {
        /**
         * For tag "Login" this returns "TrueSDK(Login)", the tag every level passes to Log.
         */
        private fun getPrefix(tag: String): String {
            return "TrueSDK($tag)"
        }

        @JvmStatic
        fun v(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always) {
                Log.v(getPrefix(tag), message)
            }
        }

        @JvmStatic
        fun v(tag: String, message: String) {
            v(tag, message, false)
        }

        @JvmStatic
        fun d(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always) {
                Log.d(getPrefix(tag), message)
            }
        }

        @JvmStatic
        fun d(tag: String, message: String) {
            d(tag, message, false)
        }

        @JvmStatic
        fun i(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always) {
                Log.i(getPrefix(tag), message)
            }
        }

        @JvmStatic
        fun i(tag: String, message: String) {
            i(tag, message, false)
        }

        @JvmStatic
        fun w(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always) {
                Log.w(getPrefix(tag), message)
            }
        }

        @JvmStatic
        fun w(tag: String, message: String) {
            w(tag, message, false)
        }

        @JvmStatic
        fun e(tag: String, message: String, always: Boolean) {
            if (BuildVariant.DEBUG || always) {
                Log.e(getPrefix(tag), message)
            }
        }

        @JvmStatic
        fun e(tag: String, message: String) {
            e(tag, message, false)
        }
    }
}
