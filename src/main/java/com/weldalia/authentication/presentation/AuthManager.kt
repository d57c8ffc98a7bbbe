/*
 * Serves as a single entry point through which host activities drive authentication, token,
 * profile, QR login and account binding features. Most public calls check the login state and then
 * delegate to AuthManagerViewModel or start one of the screen activities with the weakly held
 * current Context. Results come back in two ways. Callback listeners stored in fields are invoked
 * from LiveData observers that bindingViewModel attaches to each bound activity. Coroutines
 * started by coroutineBus collect the broadcast repositories. initial or addLifecycleOwner must
 * run first, or screen-starting calls have no Context to use.
 */
package com.weldalia.authentication.presentation

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepository
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsScreenRepository
import com.weldalia.authentication.data.broadcast.BroadcastAuthenticatorRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateProfileRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateRefreshTokenRepository
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.logging.AuthLogTree
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.di.ViewModelModule
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.ObsoleteCoroutinesApi
import timber.log.Timber

/**
 * Kotlin object, so the bound activity, lifecycle and listeners below are process-wide state
 * shared by every caller until they are replaced or cleared.
 */
@ExperimentalCoroutinesApi
@FlowPreview
object AuthManager : LifecycleObserver {

    /**
     * Resolved on first use, so merely touching AuthManager does not create the view model.
     */
    private val authManagerViewModel: AuthManagerViewModel by lazy {
        ViewModelModule.authManagerViewModel
    }

    /**
     * Only forceRefreshToken reads it, to get the keySC value that the caller's key is matched
     * against.
     */
    private val configsRepository: ConfigsModelRepository by lazy {
        Locator.provideConfigsRepository()
    }

    /**
     * Held weakly so this singleton does not keep a finished activity alive; get() returns null
     * once the activity is collected.
     */
    private var context: WeakReference<Context>? = null
    private var lifecycle: Lifecycle? = null
    /**
     * Single slot shared by every getAccessToken(listener) call, read later by the
     * accessTokenSuccess and accessTokenError observers.
     */
    private var accessTokenListener: AccessTokenListener? = null
    internal var authAnalyticsListener: AuthAnalyticsListener? = null
    /**
     * Filled by bindingTrueMoney and read by the three binding observers in bindingViewModel.
     */
    private var bindingTrueMoneyListener: BindingTrueMoneyListener? = null
    internal var singleSignOnListener: SingleSignOnListener? = null

    /**
     * Passed to each listener's error callback when a call needs a logged-in user and there is
     * none.
     */
    private const val REQUIRE_LOGIN_ERROR_MESSAGE = "Please login before using function."

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Timber.w("(AuthModule) onPause")
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Timber.w("(AuthModule) onResume")
        // Runs on every resume of an observed lifecycle, so the single sign-on check is repeated
        // each time the host returns to the foreground.
        authManagerViewModel.singleSignOn()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Timber.w("(AuthModule) onDestroy")
        // Only the most recently bound lifecycle is tracked. Observers added for earlier owners
        // are removed only through removeLifecycleOwner, and their destroy leaves the bound one.
        if (lifecycle?.currentState != Lifecycle.State.DESTROYED) return
        // Clearing both fields afterwards means later screen-opening calls pass a null Context
        // until another activity is bound.
        lifecycle?.removeObserver(this)
        lifecycle = null
        context = null
    }

    /**
     * These repositories are created lazily, on the first access by the collectors launched from
     * coroutineBus or by other code that reaches them through the internal properties.
     */
    internal val broadcastAnalyticsScreenRepository: BroadcastAnalyticsScreenRepository by lazy {
        Locator.provideBroadcastAnalyticsScreenRepository()
    }
    internal val broadcastAnalyticsEventRepository: BroadcastAnalyticsEventRepository by lazy {
        Locator.provideBroadcastAnalyticsEventRepository()
    }
    internal val broadcastStateWebViewRepository: BroadcastStateWebViewRepository by lazy {
        Locator.provideBroadcastStateWebViewRepository()
    }
    internal val broadcastStateRefreshTokenRepository: BroadcastStateRefreshTokenRepository by lazy {
        Locator.provideBroadcastStateRefreshTokenRepository()
    }
    internal val broadcastAuthenticatorRepository: BroadcastAuthenticatorRepository by lazy {
        Locator.provideBroadcastAuthenticatorRepository()
    }
    private val broadcastStateProfileRepository: BroadcastStateProfileRepository by lazy {
        Locator.provideBroadcastStateProfileRepository()
    }

    /**
     * Binds the manager to the given activity and starts listening to broadcast events.
     */
    fun initial(context: Context): AuthManager {
        // requires an AppCompatActivity context.
        require(context is AppCompatActivity)
        // Lifecycle and Context are stored before the collectors start, so anything they forward
        // can already find the bound activity.
        lifecycle = context.lifecycle
        this.context = WeakReference(context)
        // Each call launches six more collectors in new scopes that nothing here cancels.
        coroutineBus()
        // Results delivered through LiveData reach this owner's listeners too; SingleLiveEvent
        // hands each result to one observer, so an owner also added by addLifecycleOwner does not
        // get it twice.
        bindingViewModel(context)
        return this
    }

    /**
     * Replaces the current activity and lifecycle, so later screen launches use the newest owner.
     * A Context that is not an AppCompatActivity is ignored without an error.
     */
    fun addLifecycleOwner(context: Context) {
        if (context is AppCompatActivity) {
            this.context = WeakReference(context)
            lifecycle = context.lifecycle
            lifecycle?.addObserver(this)
            bindingViewModel(context)
        }
    }

    /**
     * Only detaches the observer; the stored context and lifecycle fields keep pointing at
     * whatever was bound last.
     */
    fun removeLifecycleOwner(context: Context) {
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * These properties store nothing here; each get and set goes straight to the view model, so
     * the values live there.
     */
    var environment: AuthEnvironment
        get() = authManagerViewModel.environment
        set(value) {
            authManagerViewModel.environment = value
        }

    var clientId: String
        get() = authManagerViewModel.clientId
        set(value) {
            authManagerViewModel.clientId = value
        }

    var language: String
        get() = authManagerViewModel.language
        set(value) {
            authManagerViewModel.language = value
        }

    var flow: String
        get() = authManagerViewModel.flow
        set(value) {
            authManagerViewModel.flow = value
        }

    var country: String
        get() = authManagerViewModel.country
        set(value) {
            authManagerViewModel.country = value
        }

    fun setOnSingleSignOnListener(singleSignOnListener: SingleSignOnListener) {
        this.singleSignOnListener = singleSignOnListener
    }

    fun setOnAuthAnalyticsListener(authAnalyticsListener: AuthAnalyticsListener) {
        this.authAnalyticsListener = authAnalyticsListener
    }

    /**
     * run is called on the possibly null Context, so start receives null when no activity is bound
     * or it has been collected.
     */
    fun login(authActionListener: AuthActionListener) = this.context?.get().run {
        AuthWebViewActivity.start(
            context = this,
            openFunction = OpenFunction.LOGIN,
            authActionListener = authActionListener
        )
    }

    fun register(autoLogin: Boolean, authActionListener: AuthActionListener) = this.context?.get().run {
        AuthWebViewActivity.start(
            context = this,
            openFunction = OpenFunction.REGISTER,
            autoLogin = autoLogin,
            authActionListener = authActionListener
        )
    }

    fun recovery(autoLogin: Boolean, authActionListener: AuthActionListener) = this.context?.get().run {
        AuthWebViewActivity.start(
            context = this,
            openFunction = OpenFunction.FORGOT_PASSWORD,
            autoLogin = autoLogin,
            authActionListener = authActionListener
        )
    }

    fun openAuthWebView(openFunction: OpenFunction, authActionListener: AuthActionListener) = context?.get().run {
        AuthWebViewActivity.start(
            context = this,
            openFunction = openFunction,
            authActionListener = authActionListener
        )
    }

    /**
     * The login check comes first, so an unauthenticated caller gets onMappingFailed and no screen
     * is started.
     */
    fun openMappingWebView(identificationListener: IdentificationListener) {
        if (!isLoggedIn()) {
            identificationListener.onMappingFailed(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        MappingWebViewActivity.start(context = this.context?.get(), identificationListener = identificationListener)
    }

    /**
     * Is login
     */
    fun isLoggedIn(): Boolean = authManagerViewModel.isLogin()

    /**
     * When not logged in this returns without calling logoutListener, so the caller gets no
     * callback at all.
     */
    fun logout(logoutListener: LogoutListener?) {
        if (!isLoggedIn()) return
        authManagerViewModel.logout(logoutListener = logoutListener)
    }

    fun closeAuth() = AuthWebViewActivity.finish()

    /**
     * Synchronous variant that returns null for a logged-out user instead of reporting an error.
     */
    fun getAccessToken(): String? {
        if (!isLoggedIn()) return null
        return authManagerViewModel.getAccessToken()
    }

    fun getRefreshToken(): String? {
        if (!isLoggedIn()) return null
        return authManagerViewModel.getRefreshToken()
    }

    fun getAccessToken(accessTokenListener: AccessTokenListener) {
        Timber.d("(AuthModule) ${getMessageWithClassName("getValidAccessToken()")}")
        // The listener is stored before the login check, so it also receives later results
        // delivered through the accessTokenSuccess and accessTokenError LiveData. Only one
        // listener is held, and a newer call replaces it.
        this.accessTokenListener = accessTokenListener
        if (!isLoggedIn()) {
            this.accessTokenListener?.onError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        authManagerViewModel.getValidAccessToken()
    }

    fun getProfile(profileListener: ProfileListener) {
        if (!isLoggedIn()) {
            profileListener.onError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        authManagerViewModel.getProfile(profileListener)
    }

    /**
     * Unlike getProfile, this skips the login check and returns whatever the view model has
     * cached.
     */
    fun getProfileCache(): ProfileModel? = authManagerViewModel.getProfileCache()

    /**
     * The login check runs before the key check. The key passes when it contains keySC anywhere as
     * a substring: with keySC "XYZ", the key "abcXYZdef" is accepted and "abc" gets the
     * invalid-key error.
     */
    fun forceRefreshToken(key: String, refreshTokenListener: RefreshTokenListener) {
        Timber.d("(AuthModule) ${getMessageWithClassName("forceRefreshToken()")}")
        if (!isLoggedIn()) {
            refreshTokenListener.onError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        if (!key.contains(configsRepository.getConfigs().keySC)) {
            refreshTokenListener.onError("(1403006) Invalid secret key.")
            return
        }
        authManagerViewModel.refreshToken(
            onSuccess = { refreshTokenListener.onSuccess() },
            onError = { refreshTokenListener.onError(it) }
        )
    }

    fun loginByQrCode(qrCodeLoginListener: QrCodeLoginListener) {
        if (!isLoggedIn()) {
            qrCodeLoginListener.onError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        // The listener goes to the camera screen, and a null Context is passed when no activity is
        // bound.
        QrLoginActivity.openCamera(context = this.context?.get(), callback = qrCodeLoginListener)
    }

    /**
     * The listener is nullable here, so a logged-out call with null just returns silently.
     */
    fun sendQrData(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        if (!isLoggedIn()) {
            qrCodeLoginListener?.onError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        authManagerViewModel.sendQRData(jsonData = jsonData, qrCodeLoginListener = qrCodeLoginListener)
    }

    /**
     * As with getAccessToken, the listener is stored before the check, so it stays the target of
     * the binding LiveData results.
     */
    fun bindingTrueMoney(bindingTrueMoneyListener: BindingTrueMoneyListener) {
        this.bindingTrueMoneyListener = bindingTrueMoneyListener
        if (!isLoggedIn()) {
            bindingTrueMoneyListener.onBindingError(REQUIRE_LOGIN_ERROR_MESSAGE)
            return
        }
        authManagerViewModel.bindingTrueMoney()
    }

    /**
     * Listens to the broadcast repositories and forwards their events to the registered listeners.
     */
    @ObsoleteCoroutinesApi
    private fun coroutineBus() {
        // Each collector gets its own scope on the IO dispatcher, so none of them is tied to an
        // activity lifecycle.
        CoroutineScope(Dispatchers.IO).launchSafe { collectScreens() }
        CoroutineScope(Dispatchers.IO).launchSafe { collectEvents() }
        CoroutineScope(Dispatchers.IO).launchSafe { collectFirebase() }
        CoroutineScope(Dispatchers.IO).launchSafe { collectRefreshTokenState() }
        CoroutineScope(Dispatchers.IO).launchSafe { collectActionSuccess() }
        CoroutineScope(Dispatchers.IO).launchSafe { collectActionRevoke() }
    }

    /**
     * LiveData removes these observers when the owner is destroyed. Each listener field is read at
     * delivery time, not at binding time, so a listener set after binding still receives results.
     * Every call adds another set of seven observers for the given owner.
     */
    private fun bindingViewModel(lifecycleOwner: LifecycleOwner) {
        authManagerViewModel.bindingTrueMoneySuccess.observe(lifecycleOwner) { bindingTrueMoneyListener?.onBindingSuccess() }
        authManagerViewModel.bindingTrueMoneyAlready.observe(lifecycleOwner) { bindingTrueMoneyListener?.onBindingAlready() }
        authManagerViewModel.bindingTrueMoneyError.observe(lifecycleOwner) { bindingTrueMoneyListener?.onBindingError(it) }
        authManagerViewModel.accessTokenSuccess.observe(lifecycleOwner) {
            // Null success values are dropped, so accessTokenListener never gets onSuccess with
            // null.
            it?.let {
                accessTokenListener?.onSuccess(it)
            }
        }
        authManagerViewModel.accessTokenError.observe(lifecycleOwner) { accessTokenListener?.onError(it) }
        authManagerViewModel.singleSignOnComplete.observe(lifecycleOwner) {
            singleSignOnListener?.onCompleted()
        }
        authManagerViewModel.singleSignOnRevoke.observe(lifecycleOwner) {
            singleSignOnListener?.onRevoke()
        }
    }

    private fun getMessageWithClassName(message: String): String {
        return try {
            // Index 2 of a fresh stack trace skips this method and the public AuthManager entry
            // point, so the frame names the class that called into the manager. If the trace is
            // shorter, the catch path returns the bare message.
            val className = Exception().stackTrace[2].className.substringAfterLast(".")
            "$className.class call $message"
        } catch (e: Exception) {
            // Records where the lookup failed before falling back to the unprefixed message.
            val handlingExceptionMap = mapOf(
                "Key" to "getMessageWithClassName",
                "Value" to e.localizedMessage + " in AuthManager.kt"
            )

            AuthLog.recordHandledException(
                exception = Exception(e.localizedMessage),
                logMessage = handlingExceptionMap
            )
            // The logged text then lacks the calling class name but still names the operation, for
            // example "forceRefreshToken()".
            message
        }
    }

    fun setLocation(location: String) {
        authManagerViewModel.setLocation(location)
    }

    /**
     * Read straight from the view model with no login check, unlike the token getters.
     */
    fun getExpireIn(): Int {
        return authManagerViewModel.getExpireIn()
    }

    /**
     * Also has no login check, so the view model decides what a logged-out caller receives.
     */
    fun getProfileJson(listener: ProfileJsonListener) {
        authManagerViewModel.getProfileJson(listener)
    }

    /**
     * Installs the tree that AuthLog logs through, including the handled-exception records above.
     */
    fun setAuthLogTree(tree: AuthLogTree) = AuthLog.setTree(tree)

    fun setLoginUrl(url: String) = authManagerViewModel.setLoginUrl(url)

    /**
     * Enables or disables debugging.
     */
    fun setDebugging(debugging: Boolean) { AuthConfig.isDebugging = debugging }
}
