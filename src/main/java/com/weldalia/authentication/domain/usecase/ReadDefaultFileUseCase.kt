/*
 * Contract for reading a named file's content synchronously as a string.
 */
package com.weldalia.authentication.domain.usecase

interface ReadDefaultFileUseCase {
    fun execute(fileName: String): String
}
