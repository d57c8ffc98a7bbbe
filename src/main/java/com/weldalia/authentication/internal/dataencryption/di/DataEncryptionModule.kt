/*
 * Exposes the file-security and cryptography objects as properties, returning the same objects on
 * every read.
 */
package com.weldalia.authentication.internal.dataencryption.di

import com.weldalia.authentication.internal.dataencryption.utils.FileSecurity
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography

internal object DataEncryptionModule {
    val fileSecurity: FileSecurity
        get() = FileSecurity

    val cryptography: Cryptography
        get() = Cryptography
}
