/*
 * Decides whether an app should adopt a root token shared through external storage, and returns a
 * flow that either emits the parsed RootTokenModel or fails with an IllegalStateException whose
 * message names the case. execute copies values from PreferencesTrueID, reads and sets flags in
 * AuthPreferenceRepository, and uses FileExternal to check, read, write and delete the package and
 * token files. These preference and file changes happen when execute is called, before anything
 * collects the flow. The top-level FlowCollector extensions wrap emit and error with fixed
 * messages.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.utils.AuthUtils
import com.weldalia.authentication.utils.FileExternal
import com.weldalia.authentication.utils.PreferencesTrueID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal class SingleSignOnUseCaseImpl(
    private val authUtils: AuthUtils,
    private val fileExternal: FileExternal,
    private val contextDataProvider: ContextDataProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val pref: PreferencesTrueID
) : SingleSignOnUseCase {

    /**
     * Case app have root token in external storage
     * 1. Emit the root token when the client has no access token
     * 2. Emit the root token when its refresh token differs from the client one
     *
     * Any other case ends the flow with an IllegalStateException
     */
    override fun execute(): Flow<RootTokenModel> {
        val refreshTokenRoot = pref.refreshTokenRoot
        // Values are copied into the repository before pref.clearData() so they are not lost, and
        // the flow then fails without the token file being read.
        if (!refreshTokenRoot.isNullOrEmpty()) {
            // Support case existing user migrate from old version
            authPreferenceRepository.rootAccessToken = pref.accessTokenRoot
            authPreferenceRepository.rootRefreshToken = pref.refreshTokenRoot
            authPreferenceRepository.accessToken = pref.accessTokenClient
            authPreferenceRepository.refreshToken = pref.refreshTokenClient
            authPreferenceRepository.isFirstInstall = true
            pref.clearData()
            return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_PARSER_OLD_VERSION) }
        }

        // Setting isIgnoreStorage here lets a later call that finds no token file while the client
        // token is set fail once with MESSAGE_ALLOW_PERMISSION_HAVE_LOGIN.
        if (!authUtils.isWriteExternalPermissionAllowed(contextDataProvider.getDataContext())) {
            authPreferenceRepository.isIgnoreStorage = true
            return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_NOT_ALLOW_PERMISSION) }
        }

        // These values are read before isFirstInstall is set to true below, so the deletion check
        // and the package-file write both see the flag as it was before this call.
        val isFirstInstall = authPreferenceRepository.isFirstInstall
        val clientAccessToken = authPreferenceRepository.accessToken
        val clientRootRefreshToken = authPreferenceRepository.rootRefreshToken

        // If user delete all app, but root token still alive
        if (isAllApplicationDeleted(isFirstInstall)) {
            Timber.e("(AuthModule) SSO Case : Deleted file root token. because all application deleted")
            fileExternal.deleteFileToken()
        }

        if (!isFirstInstall) {
            authPreferenceRepository.isFirstInstall = true
            fileExternal.writeFilePackage()
        }

        if (fileExternal.isFileTokenExist()) {
            try {
                val json = fileExternal.readFileToken()
                val rootModel = Gson().fromJson(json, RootTokenModel::class.java)
                // A token file present with an empty client access token leads to emit. A set
                // token leads to emit only if the file's root refresh token differs from the
                // stored one. Otherwise the flow fails with "Root token is not changed".
                return if (clientAccessToken.isNullOrEmpty()) {
                    Timber.i("(AuthModule) SSO Case : Auto refresh token because. other application is login")
                    if (rootModel == null) {
                        flow { throw IllegalStateException("Root token is empty") }
                    } else {
                        flow { emit(rootModel) }
                    }
                } else if (rootModel?.rootRefreshToken != clientRootRefreshToken) {
                    Timber.i("(AuthModule) SSO Case : Refresh token with case other application forgot password or change user")
                    if (rootModel == null) {
                        flow { throw IllegalStateException("Root token is empty") }
                    } else {
                        flow { emit(rootModel) }
                    }
                } else {
                    flow { throw IllegalStateException("Root token is not changed") }
                }
            } catch (e: Exception) {
                AuthLog.recordHandledException(
                    Exception(e.localizedMessage),
                    mapOf(
                        "Key" to "SingleSingOnUseCase",
                        "Value" to "(Exception) ${e.localizedMessage}"
                    )
                )
                return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_EXCEPTION) }
            }
        } else {
            if (clientAccessToken.isNullOrEmpty()) {
                return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_TOKEN_EMPTY) }
            }
            // When user deny access storage, login, when allow access storage, not logout when install app again
            if (authPreferenceRepository.isIgnoreStorage) {
                // The flag is cleared before returning, so this message is produced only once per
                // denial.
                authPreferenceRepository.isIgnoreStorage = false
                return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_ALLOW_PERMISSION_HAVE_LOGIN) }
            }
        }

        // Client is logged in but there is no file root token, so force logout
        return flow { throw IllegalStateException(SingleSignOnException.MESSAGE_REVOKE) }
    }

    /**
     * True only when isFirstInstall is false and the token file exists, and either the package
     * file exists or it is missing and isEmptyDirectory is true. For example, with false, no
     * package file, a token file and isEmptyDirectory false, the result is false and the token
     * file is kept.
     */
    private fun isAllApplicationDeleted(
        isFirstInstall: Boolean
    ) = (!isFirstInstall &&
        fileExternal.isFilePackageExist() &&
        fileExternal.isFileTokenExist()) ||
        (!isFirstInstall &&
            !fileExternal.isFilePackageExist() &&
            fileExternal.isFileTokenExist() &&
            fileExternal.isEmptyDirectory())
}

/**
 * error throws IllegalStateException, so collecting a flow that calls this fails with
 * MESSAGE_NOT_PARSER_MODEL.
 */
@Throws(IllegalStateException::class)
internal suspend fun FlowCollector<RootTokenModel>.failJsonModelParse() {
    error(message = SingleSignOnException.MESSAGE_NOT_PARSER_MODEL)
}

internal suspend fun FlowCollector<RootTokenModel>.emitRootToken(rootTokenModel: RootTokenModel) {
    emit(value = rootTokenModel)
}

@Throws(IllegalStateException::class)
internal suspend fun FlowCollector<RootTokenModel>.failJsonModelParseAgain() {
    error(message = SingleSignOnException.MESSAGE_NOT_PARSER_MODEL)
}

@Throws(IllegalStateException::class)
internal suspend fun FlowCollector<RootTokenModel>.failTokenAvailability() {
    error(message = SingleSignOnException.MESSAGE_TOKEN_AVAILABILITY)
}
