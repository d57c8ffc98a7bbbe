/*
 * Stores strings encrypted with Security.encryptLibs in the app's private files directory and
 * reads them back with decryptLibs. read falls back to an asset of the same name, also decrypted,
 * whenever the private file is missing or cannot be read or decrypted, so assets act as the
 * default contents.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileSecurity {

    private val TAG = FileSecurity::class.java.simpleName

    fun write(context: Context, fileName: String, json: String?) {
        try {
            // A null json writes nothing and leaves any existing file untouched.
            json?.let {
                val file = File(getJsonPath(context, fileName))
                // Opened in overwrite mode, so each write replaces the whole file.
                val bos = BufferedOutputStream(FileOutputStream(file, false))
                val security = Security(context)
                val data = security.encryptLibs(it)
                val bytes = data.toByteArray(Charsets.UTF_8)
                bos.write(bytes)
                bos.flush()
                bos.close()
                Logcat.d(TAG,"Created $fileName file success.")
            }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    fun read(context: Context, fileName: String): String {
        try {
            val file = File(getJsonPath(context, fileName))
            var data = FileInputStream(file).bufferedReader().use { it.readText() }
            val security = Security(context)
            data = security.decryptLibs(data)
            return data
        } catch (e: FileNotFoundException) {
            Logcat.e(TAG, "read FileNotFoundException : $e")
        } catch (e: IOException) {
            Logcat.e(TAG, "read IOException : $e")
        } catch (e: Exception) {
            Logcat.e(TAG, "read Exception : $e")
        }
        // Reached only after a failure above; a missing asset makes this throw to the caller.
        return readAssets(context, fileName)
    }

    fun delete(context: Context, fileName: String) {
        val path = "${context.filesDir.absolutePath}/$fileName"
        val file = File(path)
        // Uses the same path as getJsonPath; the delete result is ignored.
        file.delete()
        Logcat.d(TAG,"deleted $fileName file success")
    }

    fun readAssets(context: Context, fileName: String): String {
        val inputStream = context.assets.open(fileName)
        val data = inputStream.bufferedReader().use { it.readText() }
        val security = Security(context)
        return security.decryptLibs(data)
    }

    fun isExists(context: Context, fileName: String?):Boolean {
        // A null fileName yields a path ending in "null".
        return File(getJsonPath(context, fileName)).exists()
    }

    private fun getJsonPath(context: Context, fileName: String?):String {
        return "${context.filesDir.absolutePath}/$fileName"
    }
}
