/*
 * Reads a named file's content, preferring the copy that fileSecurity reports as existing over the
 * bundled asset of the same name.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.internal.dataencryption.utils.FileSecurity

class ReadDefaultFileUseCaseImpl(
    private val contextDataProvider: ContextDataProvider,
    private val fileSecurity: FileSecurity
) : ReadDefaultFileUseCase {

    override fun execute(fileName: String): String {
        // The existence check picks the source, so a stored file with this name takes precedence
        // over the asset.
        return if (fileSecurity.isFileExists(contextDataProvider, fileName)) {
            fileSecurity.readFile(contextDataProvider, fileName)
        } else {
            fileSecurity.readAssetsFile(contextDataProvider, fileName)
        }
    }
}
