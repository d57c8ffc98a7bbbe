/*
 * Stateless helpers used around authentication. They decode the middle segment of a JWT to text,
 * check whether the storage and camera permissions are granted, test whether a package has a
 * launch intent, and show a dialog whose confirm button opens a URI with ACTION_VIEW. A null
 * context or activity makes the helpers return false or do nothing instead of throwing.
 */
package com.weldalia.authentication.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import com.weldalia.authentication.R
import java.io.UnsupportedEncodingException

object AuthUtils {
    /**
     * The payload is taken between the first and second dots, so "h.p.s" gives "p". A string with
     * no dot passes through whole. Only UnsupportedEncodingException is mapped to null; other
     * decode errors propagate to the caller.
     */
    fun getPayload(jwt: String?): String? {
        if (jwt == null) return null

        try {
            // Get the second component of the JWT: The payload
            val payload = jwt.substringAfter(".").substringBefore(".")
            return getJson(payload)
        } catch (ignored: UnsupportedEncodingException) {
            return null
        }
    }

    fun isWriteExternalPermissionAllowed(context: Context?): Boolean {
        // A null context leaves res null, which counts as not granted.
        val res = context?.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return res != null && res == PackageManager.PERMISSION_GRANTED

    }

    fun isCameraPermissionAllowed(context: Context?): Boolean {
        val res = context?.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
        return res != null && res == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Nothing is started here: the result only reports whether the package manager has a launch
     * intent for packageName.
     */
    fun launchApplication(context: Context, packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        return intent != null
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getJson(strEncoded: String): String {
        // URL_SAFE decoding expects '-' and '_' in place of '+' and '/', which matches the
        // base64url encoding of JWT segments.
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, Charsets.UTF_8)
    }

    /**
     * Does nothing when activity is null, because the dialog is built on the activity.
     */
    fun openStoreDialog(activity : Activity?, uriString : String) {
        activity?.let {
            val dialogMessage: String = it.getString(R.string.trueid_install_app)
            val alertDialog = AlertDialog.Builder(it)
            alertDialog.setMessage(dialogMessage)
            alertDialog.setNegativeButton(it.getString(android.R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }
            // Only the confirm button opens uriString; cancel just dismisses the dialog.
            alertDialog.setPositiveButton(it.getString(android.R.string.ok)) { dialog, which ->
                dialog.dismiss()
                openIntentActionView(it, uriString)
            }
            alertDialog.show()
        }
    }

    fun openIntentActionView(activity : Activity, uriString : String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uriString)
        // Suppresses the transition animation. startActivity throws ActivityNotFoundException when
        // no app handles the URI.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        activity.startActivity(intent)
    }
}
