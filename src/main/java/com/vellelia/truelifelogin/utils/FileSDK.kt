/*
 * Manages marker and token files under the public Documents directory, in a folder chosen by the
 * SDK environment stored in PreferencesTrueID. pathRoot picks the folder name, pathData adds a
 * package subfolder, and getExternalDirectory creates either one on demand. Each package marker
 * file holds the encrypted install time of the app that wrote it, and the root folder holds one
 * encrypted .token file with the root tokens. getFilesDirectory scans the package folder and
 * prunes entries, while readFile returns the decrypted text or an empty string.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.SDKEnvironment
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONObject

internal class FileSDK {
    companion object {
        private val TAG = FileSDK::class.java.simpleName

        /**
         * Creates the folder and its parents when absent; the result of mkdirs is not checked, so
         * callers may get a folder that does not exist.
         */
        private fun getExternalDirectory(path: String): File {
            val documentsDirectory =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),path)
            if (!documentsDirectory.exists()) {
                documentsDirectory.mkdirs()
            }
            return documentsDirectory
        }

        @JvmStatic
        fun getFilePath(context: Context, packageName: String): File {
            // One file per package name inside the package folder.
            return File(getExternalDirectory(pathData(context)), packageName)
        }

        @JvmStatic
        fun getFileToken(context: Context): File {
            return File(getExternalDirectory(pathRoot(context)), ".token")
        }

        @JvmStatic
        fun getFilesDirectory(context: Context): ArrayList<String> {
            val path = pathData(context)
            val packageNames = ArrayList<String>()
            try {
                // A null listing, as when the folder cannot be read, yields an empty list.
                val files = getExternalDirectory(path).listFiles() ?: return packageNames
                for (file in files) {
                    val packageName = file.name
                    // Names for which UtilsSDK.launchApplication returns false have their file
                    // removed, so the list holds only the remaining names.
                    if (UtilsSDK.launchApplication(context, packageName)) {
                        packageNames.add(packageName)
                    } else {
                        deleteFile(getFilePath(context, packageName))
                    }
                }
                Logcat.i(TAG, "getFilesDirectory Size : " + packageNames.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return packageNames
        }

        private fun currentTimeInstall(context: Context?): String {
            return try {
                val timeInstall = context?.packageManager?.getPackageInfo(context.packageName, 0)?.firstInstallTime
                // firstInstallTime is in milliseconds and is cut to whole seconds, e.g. 5500
                // becomes "5"; a null context or missing info gives "".
                if (timeInstall == null) "" else (timeInstall / 1000).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Write file
         *
         * @param context
         * @param file
         */
        @JvmStatic
        fun writeFile(context: Context, file: File) {
            try {
                val currentTime = currentTimeInstall(context)
                val security = Security(context)
                // The stored text is the encrypted install time, not the time of writing.
                val data = security.encrypt(currentTime)
                file.writeText(data)
                Logcat.i(TAG, "writeFile \"" + file.name + "\" is created")
            } catch (e: Exception) {
                Logcat.e(TAG, "writeFile Exception : $e")
            } catch (e: IOException) {
                Logcat.e(TAG, "writeFile IOException : $e")
            }
        }

        /**
         * Delete file
         *
         * @param file
         */
        @JvmStatic
        fun deleteFile(file: File) {
            // The result of delete is ignored, so the log line appears even when nothing was
            // removed.
            file.delete()
            Logcat.i(TAG, "deleteFile \"" + file.name + "\" is deleted")
        }

        /**
         * Write token in file
         *
         * @param context
         * @param file
         */
        fun writeFileToken(context: Context, file: File) {
            try {
                val pf = PreferencesTrueID(context)
                val jObj = JSONObject()
                jObj.put("package_name", pf.package_name)
                jObj.put("client_id", pf.client_id)
                jObj.put("expires_in", pf.token_expires_second)
                jObj.put("root_access_token", pf.access_token_root)
                jObj.put("root_refresh_token", pf.refresh_token_root)
                val security = Security(context)
                // The token fields are read from PreferencesTrueID at call time and written as one
                // encrypted JSON string, replacing any previous content.
                val data = security.encrypt(jObj.toString())
                file.writeText(data)
            } catch (e: Exception) {
                Logcat.e(TAG, "writeFileToken Exception : $e")
            } catch (e: IOException) {
                Logcat.e(TAG, "writeFileToken IOException : $e")
            }
        }

        /**
         * Read and decrypt file
         *
         * @param context
         * @param file
         */
        @JvmStatic
        fun readFile(context: Context, file: File): String {
            // Stays empty when the file is missing, unreadable or fails to decrypt, so callers
            // cannot tell these cases apart from an empty file.
            var data: String = ""
            try {
                val encrypted = FileInputStream(file).bufferedReader().use { it.readText() }
                val security = Security(context)
                data = security.decrypt(encrypted)
            } catch (e: FileNotFoundException) {
                Logcat.e(TAG, "readFile FileNotFoundException : $e")
            } catch (e: IOException) {
                Logcat.e(TAG, "readFile IOException : $e")
            } catch (e: Exception) {
                Logcat.e(TAG, "readFile Exception : $e")
            }
            return data
        }

        @JvmStatic
        fun readJsonAssets(context: Context, fileName: String): String {
            // Reads the asset as plain text with no decryption; a missing asset throws to the
            // caller.
            val inputStream = context.assets.open(fileName)
            return inputStream.bufferedReader().use { it.readText() }
        }

        private fun pathRoot(context: Context): String {
            val pf = PreferencesTrueID(context)
            val env = pf.environment
            // An environment value matching none of the three gives an empty root, so the token
            // file lands directly under Documents and package files under a "package" folder
            // there.
            return when (env) {
                SDKEnvironment.ALPHA.value -> {
                    context.getString(R.string.path_alpha)
                }
                SDKEnvironment.STAGING.value -> {
                    context.getString(R.string.path_staging)
                }
                SDKEnvironment.PRODUCTION.value -> {
                    context.getString(R.string.path_production)
                }
                else -> ""
            }
        }

        @JvmStatic
        fun pathData(context: Context): String {
            // The root and "package" are joined without a separator, so any separator has to come
            // from the path string resource.
            return "${pathRoot(context)}package"
        }
    }
}
