package com.vellelia.truelifelogin

import android.content.Context
import android.provider.Settings
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.tasks.TaskConfigsDefault
import com.vellelia.truelifelogin.tasks.TaskLoginNative
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.startApp
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

/** The older engine's helpers for the tests: its context, settings, configs and a sign-in. */
object Legacy {
    const val CLIENT = "70017"

    val app: Context get() = RuntimeEnvironment.getApplication()
    val pf get() = PreferencesTrueID(app)

    /**
     * App start on a device with shared storage; the host gives its client id through the current
     * API; the older engine loads its configs.
     */
    fun start(): TrackingService? {
        startApp()
        ShadowEnvironment.addExternalDir("storage")
        AuthManager.clientId = CLIENT
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        return loadConfigs()
    }

    fun loadConfigs(): TrackingService? {
        var done = false
        var tracking: TrackingService? = null
        TaskConfigsDefault(app).setOnLoadConfigs(object : TaskConfigsDefault.OnLoadConfigs {
            override fun onPostExecute(trackingService: TrackingService?) {
                tracking = trackingService
                done = true
            }
        }).execute()
        await { done }
        return tracking
    }

    /** Password sign-in of the older engine: "ok", or the error JSON it reports. */
    fun signIn(user: String = "alice@example.com", pass: String = "alice-pass-1"): String {
        var outcome: String? = null
        TaskLoginNative(app, user, pass).apply {
            setOnTaskLogin(object : TaskLoginNative.OnTaskLogin {
                override fun onSuccess(result: String) { outcome = "ok" }
                override fun onFailed(error: String) { outcome = error }
            })
        }.execute()
        await { outcome != null }
        return outcome!!
    }
}

/** A host's LoginServiceListener that records each call: its name and arguments. */
class Heard : InvocationHandler {
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginServiceListener::class.java), this) as LoginServiceListener

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args!![0]
        "toString" -> calls.toString()
        else -> calls.add(method.name to args.orEmpty().toList()).let { null }
    }
}
