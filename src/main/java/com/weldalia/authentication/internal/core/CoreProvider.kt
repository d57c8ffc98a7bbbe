/*
 * Library startup run through androidx App Startup: it stores the application in the DI modules,
 * starts connectivity tracking and applies default configs, then starts three loads for the
 * configs, analytics and error-code files. Each load takes a server flow, turns the body into JSON
 * text, writes that text encrypted under the file name and passes it to a save callback. If the
 * flow fails, the text from readDefaultFileUseCase for that name is used instead.
 */
package com.weldalia.authentication.internal.core

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.weldalia.authentication.common.FileName
import com.weldalia.authentication.di.UseCaseModule
import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.core.di.LibraryModule
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.internal.core.utils.networkconnection.ConnectivityStateHolder
import com.weldalia.authentication.internal.dataencryption.di.DataEncryptionModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

internal class CoreProvider : Initializer<Unit> {
    override fun create(context: Context) {
        // The cast assumes the context is an Application and throws ClassCastException otherwise.
        val application = context as Application
        LibraryModule.application = application
        CoreModule.contextDataProvider = ContextDataProvider(application)
        ConnectivityStateHolder.registerConnectivityBroadcaster(application)
        UseCaseModule.setDefaultConfigsUseCase.execute()

        loadFile(UseCaseModule.loadConfigAuthorizationUseCase.execute(), FileName.Configs) {
            UseCaseModule.saveConfigsUseCase.execute(it)
        }
        loadFile(UseCaseModule.loadGoogleAnalyticsAuthorizationUseCase.execute(), FileName.GoogleAnalytics) {
            UseCaseModule.saveAnalyticsUseCase.execute(it)
        }
        // The error-code file has no save step; on success it is still written encrypted inside
        // loadFile.
        loadFile(UseCaseModule.loadErrorCodeAuthorizationUseCase.execute(), FileName.Errors) {}
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No dependencies on other libraries.
        return emptyList()
    }

    /**
     * Takes the file from the server and stores it; when the server cannot be read, the stored
     * file is used, else the bundled asset.
     */
    private fun loadFile(fromServer: Flow<String>, fileName: String, save: (String) -> Unit) {
        fromServer
            .map { body ->
                body.toJson().also { UseCaseModule.writeEncryptedDataUseCase.execute(fileName, it) }
            }
            .catch {
                // catch sits after map, so it also covers failures in decryption and in the write;
                // the fallback it emits skips the write but still reaches save.
                Timber.w("(AuthModule) load $fileName from server failed : ${it.message}")
                emit(UseCaseModule.readDefaultFileUseCase.execute(fileName).toJson())
            }
            .onEach { save(it) }
            .launchSafeIn(CoroutineScope(Dispatchers.IO))
    }

    // A body that is not plain JSON is encrypted.
    private fun String.toJson() = if (contains("{")) this else DataEncryptionModule.cryptography.decryptLibs(this)
}
