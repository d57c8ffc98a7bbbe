/*
 * Key-value store contract with nullable typed saves, typed reads, single-key removal and full
 * clear; only the Boolean read takes a caller default.
 */
package com.weldalia.authentication.internal.core.preference

interface BasePreference {
    fun save(keyName: String, text: String?)

    fun save(keyName: String, value: Int?)

    fun save(keyName: String, status: Boolean?)

    fun getValueString(keyName: String): String?

    fun getValueInt(keyName: String): Int

    fun getValueBoolean(keyName: String, defaultValue: Boolean): Boolean

    fun clear()

    fun remove(keyName: String)
}
