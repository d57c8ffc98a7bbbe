/*
 * Stores and loads named files under the storage directory given by a ContextDataProvider, and
 * falls back to the bundled asset of the same name when a local read fails. Every method builds
 * its path with the same directory-slash-name join, so writes, reads and existence checks refer to
 * one file. Write failures come back as false rather than being thrown, but errors from the asset
 * fallback are not caught here.
 */
package com.weldalia.authentication.internal.dataencryption.utils

import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileSecurity {

    fun writeFile(
        contextDataProvider: ContextDataProvider,
        fileName: String,
        byteArray: ByteArray
    ): Boolean {

        return try {
            val file = File(buildFileTarget(contextDataProvider.localStorageAbsolutePath, fileName))
            // Append is false, so any existing file is truncated and replaced whole; use closes
            // the stream even if write throws.
            BufferedOutputStream(FileOutputStream(file, false)).use {
                it.write(byteArray)
                it.flush()
            }

            // Success needs the file to exist and be non-empty, so writing an empty byteArray
            // returns false although nothing threw.
            Timber.d("Created $fileName file success.")
            // validate
            file.exists() && file.length() > 0
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun readFile(contextDataProvider: ContextDataProvider, fileName: String): String {
        return try {
            // The whole file is decoded as UTF-8 text in one string.
            FileInputStream(File(buildFileTarget(contextDataProvider.localStorageAbsolutePath, fileName))).bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            Timber.e("read FileNotFoundException : $e")
            readAssetsFile(contextDataProvider, fileName)
        } catch (e: IOException) {
            Timber.e("read IOException : $e")
            readAssetsFile(contextDataProvider, fileName)
        } catch (e: Exception) {
            Timber.e("read Exception : $e")
            // Every exception, including a missing local file, leads to the asset read, and if
            // that asset is absent its error reaches the caller.
            readAssetsFile(contextDataProvider, fileName)
        }
    }

    fun readAssetsFile(contextDataProvider: ContextDataProvider, fileName: String): String {
        return contextDataProvider.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    fun isFileExists(contextDataProvider: ContextDataProvider, fileName: String?): Boolean {
        // A null fileName is interpolated as the text null, so the check looks for a file
        // literally named that.
        return File(buildFileTarget(contextDataProvider.localStorageAbsolutePath, fileName)).exists()
    }

    /**
     * For example, path base and fileName a.txt give base/a.txt, with no separator normalisation.
     */
    private fun buildFileTarget(path: String, fileName: String?) = "$path/$fileName"
}
