/*
 * Wraps one private SharedPreferences file as a key-value store. Every write goes through an
 * editor committed with apply, so the change is visible to reads at once and written to disk
 * later.
 */
package com.weldalia.authentication.internal.core.preference

import android.content.Context
import android.content.SharedPreferences
import com.weldalia.authentication.internal.core.provider.ContextDataProvider

/**
 * BasePreference on the SharedPreferences file of the given name.
 */
class BasePreferenceImpl(
    name: String,
    contextDataProvider: ContextDataProvider
) : BasePreference {

    /**
     * Opened once per instance, and two instances with the same name share one file.
     */
    private val sharedPreferences: SharedPreferences =
        contextDataProvider.getDataContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A null text is passed to putString, which Android treats as removing the key. The Int and
     * Boolean saves remove the key themselves.
     */
    override fun save(keyName: String, text: String?) {
        sharedPreferences.edit().putString(keyName, text).apply()
    }

    override fun save(keyName: String, value: Int?) {
        sharedPreferences.edit().apply {
            if (value == null) remove(keyName) else putInt(keyName, value)
        }.apply()
    }

    override fun save(keyName: String, status: Boolean?) {
        sharedPreferences.edit().apply {
            if (status == null) remove(keyName) else putBoolean(keyName, status)
        }.apply()
    }

    override fun getValueString(keyName: String): String? = sharedPreferences.getString(keyName, null)

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    override fun getValueInt(keyName: String): Int = sharedPreferences.getInt(keyName, 0)

    override fun getValueBoolean(keyName: String, defaultValue: Boolean): Boolean =
        sharedPreferences.getBoolean(keyName, defaultValue)

    override fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    override fun remove(keyName: String) {
        sharedPreferences.edit().remove(keyName).apply()
    }
}
