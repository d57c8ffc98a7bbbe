/*
 * Shows a full-screen login dialog that takes an email or mobile number and a password, checks
 * them locally, then runs a network check followed by a native login task. The flow goes from the
 * login button through checkConditionLogin, which shows field errors via showErrorMsgStatus, into
 * getLogin and then taskLoginNative. The caller should register its listener and callback with
 * setOnDialogVerificationNative before opened(), because every tracking event and result callback
 * reads those fields and is skipped while they are null. On success the dialog dismisses itself;
 * on failure it stays open and shows the server's error under the password field.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.tasks.TaskCheckNetwork
import com.vellelia.truelifelogin.tasks.TaskLoginNative
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.LanguageConfig
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import com.vellelia.truelifelogin.utils.UtilsSDK
import com.vellelia.truelifelogin.views.CustomButtonText
import com.vellelia.truelifelogin.views.CustomEditText
import com.vellelia.truelifelogin.views.CustomTextView
import org.json.JSONException
import org.json.JSONObject

/**
 * The theme is passed straight to Dialog; everything else is set up in init, so the layout
 * views exist as soon as the object is built.
 */
class DialogVerificationNative(val activity: Activity, ga: TrackingService?, pf: PreferencesTrueID) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {

    /**
     * Stays null until setOnDialogVerificationNative runs, and every use is null-checked, so
     * events before that call only go to tracking.
     */
    private var serviceListener: LoginServiceListener? = null
    private var callback: OnDialogVerificationNative? = null

    /**
     * Supplies the language for messages and the isRunService flag read after a successful login.
     */
    val pf: PreferencesTrueID

    private val ga: TrackingService?
    private var languageConfig: LanguageConfig? = null

    init {
        this.pf = pf
        this.ga = ga
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_verification_native)
        // Built once from pf.language here, so the messages keep the language the dialog was
        // created with.
        languageConfig = LanguageConfig(activity, pf.language)

        // Back press or an outside touch cancels the dialog, which counts as a user cancel and
        // reaches onCanceled.
        setOnCancelListener { closed() }

        val btnLogin = findViewById<CustomButtonText>(R.id.btnLogin)
        btnLogin.setOnClickListener(View.OnClickListener {
            val editUser = findViewById<CustomEditText>(R.id.editUser)
            val getEmailOrMobile = editUser.text.toString()

            val editPass = findViewById<CustomEditText>(R.id.editPass)
            val getPass = editPass.text.toString()

            // A failed check returns before any network work, leaving its error texts visible.
            if (checkConditionLogin(getEmailOrMobile, getPass)) {
                // Hides errors from any earlier attempt before the request starts.
                showErrorMsgStatus(0) //Reset Error Status

                //Call Task Login
                getLogin(getEmailOrMobile, getPass)
            }
        })

        val btnClose = findViewById<Button>(R.id.btnClose)
        btnClose.setOnClickListener(View.OnClickListener { closed() })
    }

    /**
     * Implemented by the caller; getInfo runs after every successful login and enableService only
     * when pf.isRunService is true.
     */
    interface OnDialogVerificationNative {
        fun enableService()
        fun getInfo()
    }

    fun setOnDialogVerificationNative(serviceListener: LoginServiceListener, callback: OnDialogVerificationNative) {
        this.serviceListener = serviceListener
        this.callback = callback
    }

    /**
     * Logs the start event, clears stale errors and only then shows the dialog.
     */
    fun opened() {
        AAATracking(ga, serviceListener).event("Login_Native_Start",true)

        showErrorMsgStatus(0) //Reset Error Status
        show()
    }

    /**
     * Calls dismiss rather than cancel, so the cancel listener does not fire a second time and
     * onCanceled is reported once.
     */
    private fun closed() {
        AAATracking(ga, serviceListener).event("Login_Native_Cancel",false)
        if (serviceListener != null) {
            serviceListener!!.onCanceled()
        }
        dismiss()
    }

    /**
     * Returns true only when both fields are filled and the user field passes checkEmailOrTel. For
     * example, both fields empty gives status 1 with both messages, an empty password gives status
     * 3, and "abc" with a password gives status 4 with error_wrong_user.
     */
    private fun checkConditionLogin(getEmailOrMobile: String, getPass: String): Boolean {
        if (getEmailOrMobile.isEmpty() || getPass.isEmpty()) {
            if (getEmailOrMobile.isEmpty() && getPass.isEmpty()) { //กรอก Email/Mobile Phone No. และ Password ด้วย
                showErrorMsgStatus(1)
                val txtErrorUser = findViewById<CustomTextView>(R.id.txtErrorUser)
                txtErrorUser.setText(languageConfig?.error_user)

                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_pass)
                return false
            }

            if (getEmailOrMobile.isEmpty()) { // Check Email/Mobile Phone No. Empty
                showErrorMsgStatus(2)
                val txtErrorUser = findViewById<CustomTextView>(R.id.txtErrorUser)
                txtErrorUser.setText(languageConfig?.error_user)
                return false
            }

            if (getPass.isEmpty()) { //Check Password Empty
                showErrorMsgStatus(3)
                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_pass)
                return false
            }

        } else {
            if (!checkEmailOrTel(getEmailOrMobile)) {
                showErrorMsgStatus(4)
                val txtErrorUser = findViewById<CustomTextView>(R.id.txtErrorUser)
                txtErrorUser.setText(languageConfig?.error_wrong_user)
                return false
            }
            return true
        }
        return true
    }

    /**
     * Codes 0 to 5 choose which error labels are visible: 0 hides all three, 1 shows both field
     * errors, 2 and 4 show only the user error, 3 only the password error, and 5 follows a server
     * error; other values change nothing.
     */
    private fun showErrorMsgStatus(status: Int) {
        when (status) {
            0 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorCenter).visibility = View.GONE
            }
            1 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.txtErrorCenter).visibility = View.GONE
            }
            2 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorCenter).visibility = View.GONE
            }
            3 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.txtErrorCenter).visibility = View.GONE
            }
            4 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorCenter).visibility = View.GONE
            }
            // Leaves txtErrorCenter as it was and ends with txtErrorPass visible, since the server
            // message is written into that label.
            5 -> {
                findViewById<CustomTextView>(R.id.txtErrorUser).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.GONE
                findViewById<CustomTextView>(R.id.txtErrorPass).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any 10-character input containing at least one digit counts as a phone number, so
     * "0812345678" passes without the email check; anything else must pass UtilsSDK.isEmailValid.
     */
    private fun checkEmailOrTel(phoneORemail: String): Boolean {
        return if (phoneORemail.matches(".*\\d+.*".toRegex()) && phoneORemail.length == 10) {
            true
        } else UtilsSDK.isEmailValid(phoneORemail)

    }

    /**
     * Runs the network check first, so the login task starts only from onHaveNetwork.
     */
    private fun getLogin(getEmailOrMobile: String, getPass: String) {
        val taskCheckNetwork = TaskCheckNetwork(activity, object : TaskCheckNetwork.OnCheckNetWorkListener {
            override fun onHaveNetwork() {
                taskLoginNative(getEmailOrMobile, getPass)
            }

            // Without a network the dialog stays open, shows a toast and reports a login error to
            // the listener if one is set.
            override fun onNoneNetwork() {
                UtilsSDK.openToastInternet(activity, pf.getLanguage())
                if (serviceListener != null) {
                    serviceListener!!.onLoginError(activity.getString(R.string.error_internet_access))
                }
            }
        })
        taskCheckNetwork.execute()
    }

    private fun taskLoginNative(getEmailOrMobile: String, getPass: String) {
        val taskLogin = TaskLoginNative(activity, getEmailOrMobile, getPass)
        taskLogin.setOnTaskLogin(object : TaskLoginNative.OnTaskLogin {
            // Only a JSON error body with a service_code changes the screen; a body that is not
            // JSON is logged and the dialog shows no new message.
            override fun onFailed(error: String) {
                AAATracking(ga, serviceListener).event("Login_Native_End",false)

                try {
                    val jRoot = JSONObject(error)
                    if (jRoot.has("service_code")) {
                        val errorServiceCode = jRoot.getInt("service_code")
                        showErrorLoginCode(errorServiceCode)
                    }
                } catch (e: JSONException) {
                    Logcat.e(TAG, "JSONException : $e")
                }

            }

            // getInfo always comes before enableService, and dismiss runs last, so the callbacks
            // fire while the dialog is still showing.
            override fun onSuccess(result: String) {
                AAATracking(ga, serviceListener).event("Login_Native_End",true)

                if (callback != null) {
                    callback!!.getInfo()
                }

                if (pf.isRunService) {
                    if (callback != null) {
                        callback!!.enableService()
                    }
                }
                // dismiss does not trigger the cancel listener, so a successful login never
                // reports onCanceled.
                dismiss()//close dialog
            }
        })
        taskLogin.execute()

    }

    /**
     * Each known service code writes its matching LanguageConfig message into the password error
     * label. An unknown code leaves that label's earlier text in place, but the label is still
     * made visible.
     */
    fun showErrorLoginCode(code: Int) {
        when (code) {

            1400043 -> {
                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_server_wrong_id_4)
            }
            1400038 -> {
                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_server_wrong_id_1)
            }
            1400019 -> {
                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_server_wrong_id_3)
            }
            1400169 -> {
                val txtErrorPass = findViewById<CustomTextView>(R.id.txtErrorPass)
                txtErrorPass.setText(languageConfig?.error_server_wrong_id_2)
            }
        }
        showErrorMsgStatus(5)
    }

    companion object {
        /**
         * Tag used for the JSON parse log in onFailed.
         */
        private val TAG = DialogVerificationNative::class.java.simpleName
    }
}
