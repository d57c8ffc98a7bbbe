/*
 * Keeps per-package marker files and an encrypted token file on external storage. Each write first
 * targets a folder under the public Documents directory and, if that throws, falls back to the
 * same layout under the app's own external Documents directory. Under rootPath, a "package" folder
 * holds one timestamp file per package name, and ".token" holds a Gson-serialised RootTokenModel
 * encrypted by Cryptography. Reads use the same primary-then-alternate order. Resolving a
 * directory creates it if missing, and listing the package folders deletes entries whose app has
 * no launch intent.
 */
package com.weldalia.authentication.utils

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import timber.log.Timber

internal class FileExternal(
    private val contextDataProvider : ContextDataProvider,
    private val authPreferenceRepository : AuthPreferenceRepository
) {

    /**
     * True only when neither package folder lists a launchable app. Listing prunes stale entries,
     * so calling this can delete files.
     */
    fun isEmptyDirectory() : Boolean {
        return getListFileInExternalDirectory(contextDataProvider.getDataContext()).size == 0 && getAltListFileInExternalDirectory(contextDataProvider.getDataContext()).size == 0
    }

    /**
     * Checks only the current app's own marker, in either location.
     */
    fun isFilePackageExist() : Boolean {
        return getFilePackage(authPreferenceRepository.packageName).exists() || getAltFilePackage(authPreferenceRepository.packageName).exists()
    }

    /**
     * A zero-length token file counts as absent and is deleted. Cases: primary empty gives false
     * without looking at the alternate; otherwise an empty alternate is deleted and gives false,
     * even when the primary has content; otherwise the result is true if either file exists.
     */
    fun isFileTokenExist() : Boolean {
        val fileToken = getFileToken()
        val isFileExists = fileToken.exists()
        val isExists : Boolean
        if (isFileExists && fileToken.length() == 0L) {
            deleteFile(fileToken)
            isExists = false
        } else {
            val altFileToken = getAltFileToken()
            val isAltFileExists = altFileToken.exists()
            if (isAltFileExists && altFileToken.length() == 0L) {
                deleteFile(altFileToken)
                isExists = false
            } else {
                isExists = isFileExists || isAltFileExists
            }
        }
        return isExists
    }

    /**
     * The marker's content is the current time in millis; the package name is carried by the file
     * name. A failed primary write falls through to the alternate location, and if that fails too,
     * only a log line results.
     */
    fun writeFilePackage() {
        try {
            try {
            val file = getFilePackage(authPreferenceRepository.packageName)
            file.writeText(System.currentTimeMillis().toString())
            Timber.i("(AuthModule) writeFile \"${file.name}\" is created")
            } catch (ex: Exception) {
                val file = getAltFilePackage(authPreferenceRepository.packageName)
                file.writeText(System.currentTimeMillis().toString())
                Timber.i("(AuthModule) writeFile \"${file.name}\" is created")
            }
        } catch (ex : Exception) {
            Timber.e("(AuthModule) writeFile Exception : $ex")
        } catch (ex : IOException) {
            Timber.e("(AuthModule) writeFile IOException : $ex")
        }
    }

    /**
     * Both copies are removed, so readFileToken cannot fall back to a stale alternate.
     */
    fun deleteFileToken() {
        deleteFile(getFileToken())
        deleteFile(getAltFileToken())
    }

    /**
     * Returns the decrypted JSON text, not a parsed model. The alternate file is read only if
     * reading or decrypting the primary throws, and "" means both attempts failed.
     */
    fun readFileToken() : String {
        try {
            try {
                val file = getFileToken()
                return Cryptography.decrypt(file.readText())
            } catch(ex : Exception) {
                val file = getAltFileToken()
                return Cryptography.decrypt(file.readText())
            }
        } catch (ex : FileNotFoundException) {
            Timber.e("(AuthModule) readFile FileNotFoundException : $ex")
        } catch (ex : IOException) {
            Timber.e("(AuthModule) readFile IOException : $ex")
        } catch (ex : Exception) {
            Timber.e("(AuthModule) readFile Exception : $ex")
        }
        return ""
    }

    /**
     * The JSON is encrypted once, and the same ciphertext goes to the primary file or, only on
     * exception, to the alternate. Each call writes a single location.
     */
    fun writeFileToken(clientId : String, rootAccessToken : String, rootRefreshToken : String) {
        try {
            val rootTokenModel = RootTokenModel()
            rootTokenModel.packageName = authPreferenceRepository.packageName
            rootTokenModel.clientId = clientId
            rootTokenModel.rootAccessToken = rootAccessToken
            rootTokenModel.rootRefreshToken = rootRefreshToken
            val json : String = Gson().toJson(rootTokenModel)
            val fileContent : String = Cryptography.encrypt(json)
            try {
                val file = getFileToken()
                file.writeText(fileContent)
            } catch (ex : Exception) {
                val file = getAltFileToken()
                file.writeText(fileContent)
            }
        } catch  (ex : Exception) {
            Timber.e("(AuthModule) writeFileToken Exception : $ex")
        } catch (ex : IOException) {
            Timber.e("(AuthModule) writeFileToken IOException : $ex")
        }
    }

    /**
     * The result of File.delete is ignored, so the log line appears even when nothing was removed.
     */
    private fun deleteFile(file : File) {
        file.delete()
        Timber.i("(AuthModule) deleteFile \"${file.name}\" is deleted")
    }

    /**
     * Creates the folder on demand, so merely resolving a path can create directories; a failed
     * mkdirs surfaces later as an I/O error on the file.
     */
    private fun getExternalDirectory(path : String) : File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Same layout as the primary, but under the app-specific external files directory.
     */
    private fun getAltExternalDirectory(path : String) : File {
        val context = contextDataProvider.getDataContext()
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    private fun getFilePackage(appPackageName : String) : File {
        // rootPath is joined without a separator, so it must end in "/" for "package" to be a
        // subfolder: "auth/" gives "auth/package", while "auth" gives "authpackage".
        val pathData = authPreferenceRepository.rootPath.plus("package")
        return File(getExternalDirectory(pathData), appPackageName)
    }

    private fun getAltFilePackage(appPackageName : String) : File {
        val pathData = authPreferenceRepository.rootPath.plus("package")
        return File(getAltExternalDirectory(pathData), appPackageName)
    }


    /**
     * The leading dot hides the token file from ordinary directory listings.
     */
    private fun getFileToken() : File {
        return File(getExternalDirectory(authPreferenceRepository.rootPath), ".token")
    }

    private fun getAltFileToken() : File {
        return File(getAltExternalDirectory(authPreferenceRepository.rootPath), ".token")
    }

    /**
     * Each file name is treated as a package name, and names without a launch intent are deleted.
     * A null listFiles result gives an empty list, and an exception returns the names collected so
     * far.
     */
    private fun getListFileInExternalDirectory(context : Context) : ArrayList<String> {
        val packageNames = ArrayList<String>()
        try {
            val pathData = authPreferenceRepository.rootPath.plus("package")
            val directory = getExternalDirectory(pathData)
            val files = directory.listFiles() ?: return packageNames
            for (file in files) {
                val fileName = file.name
                if (AuthUtils.launchApplication(context, fileName)) {
                    packageNames.add(fileName)
                } else {
                    deleteFile(getFilePackage(fileName))
                }
            }
            Timber.i("(AuthModule) getListFileInExternalDirectory Size : ${packageNames.size}")
            return packageNames
        } catch (ex : Exception) {
            ex.printStackTrace()
            return packageNames
        }
    }

    /**
     * Mirrors the primary listing against the alternate directory and prunes its stale entries
     * there.
     */
    private fun getAltListFileInExternalDirectory(context : Context) : ArrayList<String> {
        val packageNames = ArrayList<String>()
        try {
            val pathData = authPreferenceRepository.rootPath.plus("package")
            val directory = getAltExternalDirectory(pathData)
            val files = directory.listFiles() ?: return packageNames
            for (file in files) {
                val fileName = file.name
                if (AuthUtils.launchApplication(context, fileName)) {
                    packageNames.add(fileName)
                } else {
                    deleteFile(getAltFilePackage(fileName))
                }
            }
            Timber.i("(AuthModule) getAltListFileInExternalDirectory Size : ${packageNames.size}")
            return packageNames
        } catch (ex : Exception) {
            ex.printStackTrace()
            return packageNames
        }
    }

    companion object {
        private val TAG = "(AuthModule)${FileExternal::class.java.canonicalName}"
    }
}
