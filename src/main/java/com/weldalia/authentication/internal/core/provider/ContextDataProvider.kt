package com.weldalia.authentication.internal.core.provider

import android.content.Context
import android.content.res.AssetManager

/**
 * Gives the modules the application context and what they read from it.
 */
class ContextDataProvider(private val context: Context) {

    fun getDataContext(): Context = context

    fun getString(id: Int): String = context.getString(id)

    val localStorageAbsolutePath: String
        get() = context.filesDir.absolutePath

    val assets: AssetManager
        get() = context.assets
}
