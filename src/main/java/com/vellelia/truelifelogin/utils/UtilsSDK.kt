/*
 * Keeps the login SDK's session state and device checks in one place as static helpers. Token
 * responses flow through setPreferenceToken into PreferencesTrueID and, unless the app is marked
 * as self, into a shared token file, and clearSession undoes both. Error codes are resolved
 * against a stored error file merged with bundled local errors, with a built-in fallback object
 * when either source fails. The remaining helpers pick a usable clock value, check permissions,
 * build device and network identifiers, and show dialogs or intents that send the user to the
 * store, the companion app or the date settings.
 */
package com.vellelia.truelifelogin.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.vellelia.truelifelogin.models.Events
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UtilsSDK {

    companion object {

        /**
         * Log tag taken from the class's simple name, shared by every log call below.
         */
        private val TAG = UtilsSDK::class.java.simpleName

        /**
         * Convenience overload that always lets a readable token file take precedence over the
         * response's root tokens.
         */
        @JvmStatic
        fun setPreferenceToken(jsonObj: JSONObject, context: Context) {
            setPreferenceToken(jsonObj = jsonObj, context = context, isSkipFileToken = false)
        }

        /**
         * Root tokens come from the response if present, otherwise from what is already stored;
         * the token file, when it can be read, overrides both. Any JSONException, such as a
         * missing expires_in, access_token or refresh_token, is logged and nothing after the
         * failing line is stored.
         */
        @JvmStatic
        fun setPreferenceToken(jsonObj: JSONObject, context: Context, isSkipFileToken: Boolean) {
            Logcat.d(TAG, "Set preference after create session.")

            try {
                val pf = PreferencesTrueID(context)
                val tokenExpire = jsonObj.getInt("expires_in")
                var accessTokenRoot: String = if (jsonObj.has("root_access_token"))
                    jsonObj.getString("root_access_token")
                else
                    pf.access_token_root
                var refreshTokenRoot: String = if (jsonObj.has("root_refresh_token"))
                    jsonObj.getString("root_refresh_token")
                else
                    pf.refresh_token_root

                val accessTokenClient = jsonObj.getString("access_token")
                val refreshTokenClient = jsonObj.getString("refresh_token")

                // All four conditions must hold before the file is parsed; the file is read twice,
                // once for the emptiness check and once for parsing.
                val isWriteExternal = isWriteExternalPermission(context)
                val fileToken = FileSDK.getFileToken(context)
                val isFileTokenExists = fileToken.exists()
                val fileTokenContent = FileSDK.readFile(context, fileToken)
                val isFileSdkNotEmpty = fileTokenContent.isNotEmpty()
                if (isWriteExternal && isFileTokenExists && isFileSdkNotEmpty && !isSkipFileToken) {
                    val fileObj = JSONObject(FileSDK.readFile(context, fileToken))
                    accessTokenRoot = fileObj.getString("root_access_token")
                    refreshTokenRoot = fileObj.getString("root_refresh_token")
                }

                pf.access_token_root = accessTokenRoot
                pf.refresh_token_root = refreshTokenRoot
                pf.access_token_client = accessTokenClient
                pf.refresh_token_client = refreshTokenClient
                pf.token_expires_second = tokenExpire
                // Runs after the client token is stored; if parsing its payload throws
                // JSONException, the tokens already written stay and createFileToken is skipped.
                setExpTime(pf.access_token_client, pf)
                createFileToken(context)
            } catch (je: JSONException) {
                je.printStackTrace()
                Logcat.e(TAG, je.toString())
            }
        }

        /**
         * Reads the exp claim from the token body and stores the converted value as
         * cache_timestamp; without an exp claim the previous cache_timestamp is left unchanged.
         */
        private fun setExpTime(accessTokenClient: String, pf: PreferencesTrueID) {
            val json: String = JWTUtilsSDK.getBody(accessTokenClient)
            val payload = JSONObject(json)
            if (payload.has("exp")) {
                val exp = payload.getLong("exp")
                pf.cache_timestamp = JWTUtilsSDK.getExpTime(exp)
            }
        }

        /**
         * Skipped when the preferences mark the app as self, so only other host apps write the
         * shared token file.
         */
        private fun createFileToken(context: Context) {

            val pf = PreferencesTrueID(context)
            if(pf.isSelf) return

            val fileToken = FileSDK.getFileToken(context)

            //create a new token file
            FileSDK.writeFileToken(context, fileToken)
        }

        /**
         * Returns whether the package has a launch intent, which acts as an
         * installed-and-launchable check; nothing is started.
         */
        @JvmStatic
        fun launchApplication(context: Context, packageName: String): Boolean {
            val intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
            return intent != null
        }

        /**
         * Returns false when the package cannot be launched, so getPackageInfo is only reached for
         * an installed app; true only for a version code at or above 240000.
         */
        @JvmStatic
        fun isTrueIDv4(context: Context): Boolean {
            val isLaunch = launchApplication(context, "com.vellelia.trueidapp")

            if(!isLaunch){
                return false
            }

            val pInfo: PackageInfo = context.packageManager.getPackageInfo("com.vellelia.trueidapp", 0)
            val vCode = pInfo.versionCode

            Logcat.w(TAG, "trueId is version $vCode")

            return vCode >= 240000
        }

        @JvmStatic
        fun openApplicationByScheme(activity: Activity, schemeSDK: String) {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("trueid://?referral=$schemeSDK")
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity.startActivity(intent)
        }

        /**
         * Thai text is the default; only a language equal to "en", ignoring case, switches to
         * English. A null activity shows nothing.
         */
        @JvmStatic
        fun openToastInternet(activity: Activity?, language: String){
            val wordTH = "พบปัญหาในการเชื่อมต่ออินเตอร์เน็ต"
            val wordEN = "Something went wrong, Internet connection problem."

            var messageToast = wordTH

            if (language.equals("en", true)) {
                messageToast = wordEN
            }

            if (activity != null) {
                Toast.makeText(activity, messageToast, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Does nothing for a null activity; OK opens the given URI via openIntentActionView,
         * Cancel only dismisses.
         */
        @JvmStatic
        fun openStoreDialog(activity: Activity?, uriString: String) {
            if (activity != null) {
                val message = activity.getString(R.string.trueid_install_app)
                AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNegativeButton(activity.getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(activity.getString(android.R.string.ok)) { _, _ -> openIntentActionView(activity, uriString) }
                        .show()
            }
        }

        @JvmStatic
        fun openIntentActionView(activity: Activity, uriString: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uriString)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity.startActivity(intent)
        }

        /**
         * Wraps the code string into a JSON object and resolves it through getErrorObject.
         */
        @JvmStatic
        fun getErrorObjectFromCode(context: Context, errorCode: String): JSONObject {
            return getErrorObject(context, getErrorCode(errorCode))
        }

        /**
         * Keeps the text after the first "#", e.g. "SSO#1001" gives code "1001"; a string without
         * "#" is kept whole.
         */
        @JvmStatic
        fun getErrorCode(error: String): JSONObject {
            return JSONObject().apply {
                put("code", error.substringAfter("#") )
            }
        }

        /**
         * Looks the code up in the stored error file after merging the bundled local errors into
         * it. A missing file, a missing code or any exception during reading or parsing all fall
         * back to parsingRawData.
         */
        @JvmStatic
        fun getErrorObject(context: Context, dataError: JSONObject): JSONObject {

            return try {

                val isExists = FileSecurity.isExists(context, Files.Errors)

                if (!isExists) {
                    return parsingRawData(dataError)
                }

                val errorCode: String = dataError.getString("code")
                val rawContent = FileSecurity.read(context, Files.Errors)
                val rawObj = JSONObject(rawContent)

                // Local entries are put under their service_code keys, so they replace stored
                // entries that share the same key.
                insertSDKError(context, rawObj)

                if (rawObj.has(errorCode)) {
                    rawObj.getJSONObject(errorCode)
                } else {
                    parsingRawData(dataError)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                parsingRawData(dataError)
            }

        }

        /**
         * Mutates and returns the passed object, adding every element of the local errors array
         * keyed by its service_code.
         */
        private fun insertSDKError(context: Context, errorObject: JSONObject): JSONObject {
            val raw = FileSDK.readJsonAssets(context, Files.LocalErrors)
            val jArray = JSONArray(raw)

            for (index in 0 until jArray.length()) {
                val jObj: JSONObject = jArray.getJSONObject(index)
                errorObject.put(jObj.getString("service_code"), jObj)
            }

            return errorObject
        }

        /**
         * Builds an SSO error from code, message and the en/th entries of messages. An object
         * built by getErrorCode holds only code, so get("message") throws and the generic fallback
         * with fixed texts is returned.
         */
        private fun parsingRawData(dataError: JSONObject): JSONObject {
            return try {
                JSONObject().apply {
                    put("service", "SSO")
                    put("service_code", dataError.get("code"))
                    put("message_default",  dataError.get("message"))
                    put("message_en", dataError.getJSONObject("messages")["en"])
                    put("message_th", dataError.getJSONObject("messages")["th"])
                }
            } catch (je: JSONException) {
                Logcat.e(TAG, je.toString())

                JSONObject().apply {
                    put("service", "True SDK")
                    put("service_code", dataError.get("code"))
                    put("message_default", "Something error, please try again.")
                    put("message_en", "Something error, please try again.")
                    put("message_th", "เกิดบางอย่างขึ้นกับระบบกรุณาโหลดหน้านี้ใหม่อีกครั้ง")
                }
            }
        }

        /**
         * Chooses the event label from either the reason list or the status-code list, whichever
         * is the only non-empty one. With two or more entries index 0 is used on success and index
         * 1 on failure; a single entry is used either way. Example: status codes (200, OK) and
         * (401, Unauthorized) with isSuccess false give "401,Unauthorized".
         */
        fun getEvents(objAction: Actions, isSuccess: Boolean): Events {

            val category = objAction.category
            val action = objAction.name
            val reason = objAction.arrayList_reason
            val statusCode = objAction.arrayList_status_code

            try {
                if (reason.size != 0 && statusCode.size == 0) {
                    return if (reason.size > 1) {
                        Events(category, action, if (isSuccess) objAction.arrayList_reason[0] else objAction.arrayList_reason[1])
                    } else {
                        Events(category, action, objAction.arrayList_reason[0])
                    }

                } else if (reason.size == 0 && statusCode.size != 0) {

                    return if (statusCode.size > 1) {
                        Events(category, action, "${ if (isSuccess) objAction.arrayList_status_code[0].code else objAction.arrayList_status_code[1].code },${if (isSuccess) objAction.arrayList_status_code[0].msg else objAction.arrayList_status_code[1].msg}")

                    } else {
                        Events(category, action, "${objAction.arrayList_status_code[0].code},${objAction.arrayList_status_code[0].msg}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached when both lists are empty, both are non-empty, or an exception was caught;
            // the label is then empty.
            return Events(category, action, "")

        }

        /**
         * On Lollipop and later cookies are removed without a completion callback; older versions
         * remove all and session cookies between startSync and stopSync, then force a sync.
         */
        @JvmStatic
        fun clearCookie(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context)
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(null)
            } else {
                val cookieSyncMngr = CookieSyncManager.createInstance(context)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }

        /**
         * Cookies are cleared first, then the stored tokens are blanked and the profile file
         * deleted.
         */
        @JvmStatic
        fun clearSession(context: Context) {

            clearCookie(context)

            val isWrite = isWriteExternalPermission(context)
            val pf =  PreferencesTrueID(context)

            pf.apply {
                refresh_token_client = ""
                refresh_token_root = ""
                access_token_client = ""
                access_token_root = ""
                root_refresh_token = ""
            }

            //clear profile
            FileSecurity.delete(context, Files.Profiles)

            // The shared token file is deleted only by a non-self app that has storage access,
            // matching the condition under which createFileToken and setPreferenceToken use it.
            if(!pf.isSelf && isWrite)
                FileSDK.deleteFile(FileSDK.getFileToken(context))
        }

        /**
         * Reads the automatic time setting from Settings.Global on API 17 and later and
         * Settings.System before; an unset value defaults to 0, which counts as off.
         */
        @Suppress("DEPRECATION")
        private fun isAutoDateTime(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.getInt(context.contentResolver,
                        Settings.Global.AUTO_TIME, 0) == 1
            } else {
                Settings.System.getInt(context.contentResolver,
                        Settings.System.AUTO_TIME, 0) == 1
            }
        }

        /**
         * Returns seconds since the epoch, or 0 when no time should be trusted. With automatic
         * time the device clock is used. Otherwise the first call only sets alertDateTime and
         * returns 0; later calls fetch server time and accept it only when it is within six hours
         * of the device clock. Any exception leaves the result at 0.
         */
        @JvmStatic
        fun getBestCurrentTime(context: Context?): Long {

            if(context == null) return 0L

            val maxDiffTime = 6
            val pref = PreferencesTrueID(context)
            var diffHr: Long
            var diffMilli: Long
            var bestTime: Long = 0

            try {

                val localTime = System.currentTimeMillis()/1000
                val isAutoDateTime = isAutoDateTime(context)

                bestTime = if (isAutoDateTime) {

                    Logcat.d(TAG, "Local Time : $localTime")
                    localTime

                } else {

                    if(!pref.alertDateTime){

                        Logcat.d(TAG, "Alert Time")
                        pref.alertDateTime = true
                        0

                    } else{

                        val serverTime = SDKHttpServices(context).serverTimeNTP()
                        Logcat.d(TAG, "Server Time : $serverTime")
                        // The difference is in seconds, so it is scaled to milliseconds before the
                        // hour conversion, which truncates toward zero. Example: 7,200 s becomes
                        // 7,200,000 ms and 2 hours, so serverTime is returned; 25,000 s gives 6
                        // hours and returns 0.
                        diffMilli = serverTime - localTime
                        diffMilli *= 1000
                        diffHr = TimeUnit.MILLISECONDS.toHours(diffMilli)
                        Logcat.d(TAG, "diffHr : $diffHr")

                        if (abs(diffHr) < maxDiffTime) {
                            serverTime
                        } else {
                            0
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logcat.e(TAG, "Exception : $e")
            }
            return bestTime
        }

        /**
         * On Android 11 and later this requires all-files access; earlier versions need both read
         * and write external storage granted.
         */
        @JvmStatic
        fun isWriteExternalPermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
        }



        /**
         * A null context yields false.
         */
        @JvmStatic
        fun isCameraPermission(context: Context?): Boolean {
            val permission = Manifest.permission.CAMERA

            val res = context?.checkCallingOrSelfPermission(permission)
            return res != null && res == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Stores the three values in preferences; a null context is a no-op.
         */
        @JvmStatic
        fun bindPrefsFireBase(context: Context?, _jwtUrl: String, _kidAndroid: String, _apiGetToken: String) {

            if(context != null){
                PreferencesTrueID(context).apply {
                    jwtUrl = _jwtUrl
                    kidAndroid = _kidAndroid
                    apiGetTokenUrl = _apiGetToken
                }
            }
        }

        @JvmStatic
        fun getIPAddress (): String {
            var defaultIPAddress = "127.0.0.1"

            try {
                val networkInterfaces = NetworkInterface
                        .getNetworkInterfaces()
                while (networkInterfaces.hasMoreElements()) {
                    val networkInterface = networkInterfaces.nextElement()

                    val inetAddresses =  networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements()) {
                        val iNetAddress = inetAddresses.nextElement()

                        if (!iNetAddress.isLoopbackAddress && iNetAddress is Inet4Address) {
                            val myIPAddress = iNetAddress.hostAddress.toString()
                            defaultIPAddress = myIPAddress
                            return myIPAddress
                        }
                    }
                }

            } catch (e: Exception){
                e.printStackTrace()
            }

            return defaultIPAddress
        }

        /**
         * Prefers ANDROID_ID; otherwise builds a UUID from build properties. Any exception leaves
         * the result empty.
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(context:Context?): String {

            var uniqueID = ""

            try {
                val androidId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)

                if (androidId != null && !androidId.isEmpty()) {
                    uniqueID = androidId
                }else{

                    // Each property contributes the last digit of its length, e.g. a brand of
                    // "google" adds 6, giving a six-digit string.
                    val id = StringBuilder()

                    id.append(Build.BOARD.length % 10)
                            .append(Build.BRAND.length % 10)
                            .append(Build.DEVICE.length % 10)
                            .append(Build.MANUFACTURER.length % 10)
                            .append(Build.MODEL.length % 10)
                            .append(Build.PRODUCT.length % 10)

                    // SERIAL is read through reflection; its hash becomes the UUID's low 64 bits
                    // and the digit string's hash the high 64 bits.
                    val serial = Build::class.java.getField("SERIAL").get(null).toString()

                    val deviceId = UUID(id.toString().hashCode().toLong(), serial.hashCode().toLong())

                    uniqueID = deviceId.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logcat.e(TAG, "Exception : $e")
            }

            return uniqueID
        }

        /**
         * URL-safe alphabet without line breaks; padding is kept, e.g. "hi" gives "aGk=".
         */
        @JvmStatic
        fun encode(str:String): String {
                return String(Base64.encode(str.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        }

        fun isEmailValid(email: String): Boolean {
            val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
            val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        /**
         * English is chosen only when the stored language equals "en" exactly; any other value
         * uses Thai texts. A message_en or message_th entry in the JSON overrides the default
         * string resource.
         */
        @JvmStatic
        fun openDateSetting(context: Context, jsonObject: JSONObject){
            var message = ""
            var btnPositive = ""
            val pref = PreferencesTrueID(context)

            if(pref.language == "en"){
                message = if (jsonObject.has("message_en")) {
                    jsonObject.getString("message_en")
                } else {
                    context.resources.getString(R.string.date_error_en)
                }
                btnPositive = context.resources.getString(R.string.date_setting_en)
            }else{
                message = if (jsonObject.has("message_th")) {
                    jsonObject.getString("message_th")
                } else {
                    context.resources.getString(R.string.date_error_th)
                }
                btnPositive = context.resources.getString(R.string.date_setting_th)
            }

            // The dialog cannot be cancelled, so its single button, which opens the system date
            // settings, is the only way to leave it.
            AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(btnPositive) { _, _ ->
                        // Send the user to the system date and time settings
                        context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                    }
                    .setCancelable(false).create().show()
        }
    }
}
