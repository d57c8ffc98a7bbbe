/*
 * Test helpers that drive the older login engine the way a host app would: start the app and load
 * configs, sign in with a password, follow a screen to its scanner request, and return a scan.
 * Each blocking helper starts an asynchronous task, then polls with await until the task's
 * callback sets a local.
 */
package com.vellelia.truelifelogin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The older engine as a host starts it: app start, settings through the current API, configs. */
object Legacy {
    const val CLIENT = "70017"

    /**
     * Read on each access, so it always follows the current Robolectric test's application.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val pf get() = PreferencesTrueID(app)

    /** On a device with shared storage and its clock set automatically. */
    fun start(): TrackingService? {
        startApp()
        // Registers a shared storage directory, so code that looks for external storage finds one.
        ShadowEnvironment.addExternalDir("storage")
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        AuthManager.clientId = CLIENT
        return loadConfigs()
    }

    fun loadConfigs(): TrackingService? {
        // Stays null until the callback runs. Wrapping the result in an array keeps a null
        // TrackingService distinct from "not loaded yet": a callback with null leaves
        // arrayOf(null), so await still ends.
        var loaded: Array<TrackingService?>? = null
        TaskConfigsDefault(app).setOnLoadConfigs(object : TaskConfigsDefault.OnLoadConfigs {
            override fun onPostExecute(trackingService: TrackingService?) { loaded = arrayOf(trackingService) }
        }).execute()
        await { loaded != null }
        return loaded!![0]
    }

    /** Alice's password sign-in: "ok", or the error JSON. */
    fun signIn(): String {
        var outcome: String? = null
        TaskLoginNative(app, "alice@example.com", "alice-pass-1").apply {
            setOnTaskLogin(object : TaskLoginNative.OnTaskLogin {
                override fun onSuccess(result: String) { outcome = "ok" }
                override fun onFailed(error: String) { outcome = error }
            })
        }.execute()
        await { outcome != null }
        return outcome!!
    }

    /** The screen the entry point started, built, and the scan it asked zxing for. */
    fun <A : Activity> started(host: Activity, type: Class<A>): Pair<A, Intent> {
        // Builds the activity from the intent the host last started, then waits until that screen
        // starts its scanner for result.
        val screen = Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup().get()
        await { shadowOf(screen).peekNextStartedActivityForResult() != null }
        // Clearing the list keeps this request from being read again by the next call.
        return screen to shadowOf(screen).nextStartedActivityForResult.intent.also { shadowOf(screen).clearNextStartedActivities() }
    }

    /** The scanner hands back what it read, as CaptureManager returns it. */
    fun scan(screen: Activity, scanIntent: Intent, contents: String) {
        // Wraps the contents as a QR_CODE result, with no raw bytes, points or source data.
        val result = CaptureManager.resultIntent(BarcodeResult(Result(contents, null, null, BarcodeFormat.QR_CODE), null), null)
        shadowOf(screen).receiveResult(scanIntent, Activity.RESULT_OK, result)
    }
}

/** A host's LoginServiceListener: records each call's name and arguments. */
class Heard : InvocationHandler {
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * The proxy implements only LoginServiceListener and answers every call with null. It
     * therefore suits only methods that return nothing or an object, since a primitive return
     * would fail on unboxing.
     */
    val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginServiceListener::class.java), this) as LoginServiceListener

    /**
     * The Object methods answer without recording, so using the listener as a map key adds nothing
     * to calls. args is null for methods without parameters, which is why orEmpty is used.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args!![0]
        "toString" -> calls.toString()
        else -> calls.add(method.name to args.orEmpty().toList()).let { null }
    }
}
