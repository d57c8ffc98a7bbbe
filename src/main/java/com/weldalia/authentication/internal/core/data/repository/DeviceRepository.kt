/*
 * Reads device values fresh on each call, from the context that ContextDataProvider returns at
 * that moment. Each getter turns a missing value into an empty string instead of null.
 */
package com.weldalia.authentication.internal.core.data.repository

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.weldalia.authentication.internal.core.provider.ContextDataProvider

/**
 * Device values sent with every request.
 */
internal class DeviceRepository(
    private val contextDataProvider: ContextDataProvider
) {

    /**
     * Settings.Secure.getString returns null when the value is unset, and orEmpty maps that null
     * to an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String = Settings.Secure.getString(
        contextDataProvider.getDataContext().contentResolver,
        Settings.Secure.ANDROID_ID
    ).orEmpty()

    fun getModelName(): String = Build.MODEL.orEmpty()

    fun getAppVersion(): String = contextDataProvider.getDataContext().run {
        // versionName can be null when the manifest declares none, so orEmpty is needed. The app's
        // own package name is looked up, so getPackageInfo finds it.
        packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
    }
}
