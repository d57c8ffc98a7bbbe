package com.weldalia.authentication

import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import java.io.File
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/** The host app of the tests: an AppCompatActivity, as AuthManager.initial requires. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/** stubs/AuthServer.java, started as its own process unless one already answers on 127.0.0.1:443. */
object StandIn {
    private var process: Process? = null

    @Synchronized
    fun ensureRunning() {
        if (listening()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "stubs/AuthServer.java")
            .redirectErrorStream(true)
            .redirectOutput(File("target/stand-in.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val until = System.currentTimeMillis() + 60_000
        while (!listening()) {
            check(process!!.isAlive && System.currentTimeMillis() < until) { "stand-in did not start: see target/stand-in.log" }
            Thread.sleep(200)
        }
    }

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: IOException) {
        false
    }
}

/**
 * The network as the SDK sees it: every HTTP connection goes straight to the stand-in, or, while
 * [down] runs its block, to nowhere (the servers are unreachable).
 */
object Network : ProxySelector() {
    @Volatile
    private var unreachable = false
    private val nowhere = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))

    fun install() {
        if (ProxySelector.getDefault() !== this) setDefault(this)
    }

    fun <T> down(block: () -> T): T {
        unreachable = true
        try {
            return block()
        } finally {
            unreachable = false
        }
    }

    override fun select(uri: URI?): List<Proxy> = if (unreachable) nowhere else listOf(Proxy.NO_PROXY)

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = Unit
}

/** Where the SDK's logs go: the test's output, which is target/surefire-reports/<test>-output.txt. */
var sdkLogs: PrintStream? = System.out

/**
 * App start as a device does it: androidx.startup's provider runs CoreProvider. The SDK keeps its
 * session in singletons for the life of the process, so each test starts signed out.
 */
fun startApp(waitForConfigs: Boolean = true) {
    ShadowLog.stream = sdkLogs
    if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    StandIn.ensureRunning()
    Network.install()
    AuthConfig.connectionCheckHost = "connectivity.example"
    AuthConfig.connectionCheckPort = 443
    // Before the first start the modules have no context yet, and there is nothing to clear.
    runCatching { UtilsModule.authenticationPrefs.clear() }
    runCatching { UtilsModule.preferencesTrueID.clearData() }
    // androidx.startup runs each initializer once per process: a new app start begins afresh
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.weldalia.authentication.androidx-startup")
    if (waitForConfigs) await { RepositoryModule.configsModelRepository.getConfigs().apiGetTokenUrl.isNotEmpty() }
}

/** Runs the main looper until [condition] holds, as the app's main thread would. */
fun await(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < until) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** The browser's part of a web sign-in against the stand-in: fetch a page, post its form. */
object Browser {
    /** The page the WebView was told to load, fetched as a WebView would (query values escaped). */
    fun page(url: String): String = open(escapeQuery(url)).run { inputStream.bufferedReader().readText() }

    /** Posts the page's form with its hidden fields plus [fields]; returns the redirect it answers. */
    fun submit(page: String, fields: Map<String, String>): String {
        val action = Regex("<form[^>]*action=\"([^\"]*)\"").find(page)!!.groupValues[1].unescape()
        val hidden = Regex("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").findAll(page)
            .associate { it.groupValues[1].unescape() to it.groupValues[2].unescape() }
        val body = (hidden + fields).entries.joinToString("&") { (k, v) -> enc(k) + "=" + enc(v) }
        val connection = open(action).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            outputStream.use { it.write(body.toByteArray()) }
        }
        check(connection.responseCode == 302) { "form answered ${connection.responseCode}" }
        return connection.getHeaderField("Location")
    }

    /** Sign-in page loaded in [webView] -> form posted -> trueid:// redirect handed to the SDK's client. */
    fun follow(webView: WebView, fields: Map<String, String>): String {
        val url = shadowOf(webView).lastLoadedUrl
        val redirect = submit(page(url), fields)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        return redirect
    }

    private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
        instanceFollowRedirects = false
    }

    private fun escapeQuery(url: String): String {
        val (base, query) = url.split("?", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        return base + "?" + query.split("&").joinToString("&") { pair ->
            pair.split("=", limit = 2).joinToString("=") { enc(URLDecoder.decode(it, "UTF-8")) }
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun String.unescape() = replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
        .replace("&#39;", "'").replace("&amp;", "&")
}
