/*
 * Checks whether the device can use weak biometrics and shows a biometric prompt on the given
 * activity. checkBiometricStatus maps the platform's canAuthenticate result to three codes of its
 * own. initBiometricPrompt builds a prompt whose callback runs on the main executor, then shows it
 * from the UI thread with texts taken from a BiometricInfoModel.
 */
package com.weldalia.authentication.internal.biometric.manager

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.internal.biometric.domain.model.BiometricInfoModel
import java.util.concurrent.Executor

class BiometricManagerImpl(private var activity: FragmentActivity) {

    private var biometricManager: BiometricManager? = BiometricManager.from(activity)

    /**
     * Codes returned by checkBiometricStatus: no enrolled biometrics gives DISABLE, and any other
     * failure, including a null manager, gives FALSE.
     */
    companion object {
        const val BIOMETRIC_FALSE: Int = 0
        const val BIOMETRIC_SUCCESS: Int = 1
        const val BIOMETRIC_DISABLE: Int = 2
    }

    fun initBiometricPrompt(
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
        biometricInfoModel: BiometricInfoModel,
    ) {
        val biometricPrompt = instanceOfBiometricPrompt(activity, authenticationCallback)

        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread {
            biometricPrompt.authenticate(setPromptInfo(biometricInfoModel))
        }
    }

    private fun instanceOfBiometricPrompt(
        activity: FragmentActivity,
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
    ): BiometricPrompt {
        // The executor comes from the stored activity, not from the parameter; both are the same
        // object when called from initBiometricPrompt.
        val executor: Executor = ContextCompat.getMainExecutor(this.activity)
        return BiometricPrompt(activity, executor, authenticationCallback)
    }

    fun checkBiometricStatus(): Int {
        return biometricManager?.run {
            when (canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    BIOMETRIC_SUCCESS
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    BIOMETRIC_DISABLE
                }
                BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                    BIOMETRIC_FALSE
                }
                else -> {
                    BIOMETRIC_FALSE
                }
            }
        } ?: BIOMETRIC_FALSE
    }

    private fun setPromptInfo(biometricInfoModel: BiometricInfoModel): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(biometricInfoModel.title)
            .setDescription(biometricInfoModel.description)
            .setConfirmationRequired(true)
            .setNegativeButtonText(biometricInfoModel.negativeButtonText)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()
    }
}
