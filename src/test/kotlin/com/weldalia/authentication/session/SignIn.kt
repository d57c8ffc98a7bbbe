package com.weldalia.authentication.session

import android.os.Environment
import android.os.Environment.DIRECTORY_DOCUMENTS
import com.weldalia.authentication.Browser
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UseCaseModule
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.utils.AuthUtils
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The token file shared between apps: in shared Documents, or in the app's [own] folder where that can't be written. */
internal fun tokenFile(own: Boolean = false) = File(
    if (own) RuntimeEnvironment.getApplication().getExternalFilesDir(DIRECTORY_DOCUMENTS)
    else Environment.getExternalStoragePublicDirectory(DIRECTORY_DOCUMENTS),
    RepositoryModule.authPreferenceRepository.rootPath + ".token")

/** The host app's client id (numeric: the revoke reply reads it as a number). */
internal const val CLIENT_ID = "1234"

/** The host activity, joined to the SDK as a host app does. */
internal fun host(): HostActivity =
    Robolectric.buildActivity(HostActivity::class.java).setup().get().also { AuthManager.initial(it) }

/**
 * A sign-in as the SDK's web sign-in makes it, without the screen: the stand-in's sign-in page is
 * asked with the SDK's PKCE query, and its code is exchanged through the SDK's use case.
 */
internal fun tokensOf(user: String, password: String): AuthTokenModel {
    AuthManager.clientId = CLIENT_ID
    val pkce = UseCaseModule.auth0UseCase.execute()
    val page = Browser.page(UseCaseModule.generateQueryLoginUseCase.execute(pkce))
    val redirect = Browser.submit(page, mapOf("username" to user, "password" to password))
    val code = JSONObject(URLDecoder.decode(redirect.substringAfter('?'), "UTF-8")).getString("code")
    var result: Result<AuthTokenModel>? = null
    CoroutineScope(Dispatchers.IO).launch {
        result = runCatching { UseCaseModule.exchangeAuthorizationUseCase.execute(AuthUtils, pkce.codeVerifier, code).single() }
    }
    await { result != null }
    return result!!.getOrThrow()
}

/** Signs in and stores the tokens where a sign-in stores them (preferences and shared token file). */
internal fun signIn(user: String = "alice@example.com", password: String = "alice-pass-1"): AuthTokenModel =
    tokensOf(user, password).also {
        UseCaseModule.saveProfileUseCase.execute(it.rootAccessToken, it.rootRefreshToken, it.accessToken, it.refreshToken, it.expiresIn)
    }
