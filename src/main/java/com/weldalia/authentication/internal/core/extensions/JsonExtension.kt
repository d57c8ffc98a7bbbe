package com.weldalia.authentication.internal.core.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Uses reified inline to avoid specifying the Class type explicitly.
 */
inline fun <reified T> Gson.fromJson(json: String): T {
    // The anonymous TypeToken subclass keeps the full generic type, e.g. List<String>, which a
    // plain Class would erase.
    return fromJson(json, object : TypeToken<T>() {}.type)
}
