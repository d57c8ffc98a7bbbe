/*
 * Checks connectivity by opening a TCP socket to the host and port from AuthConfig on the IO
 * dispatcher, returning true on connect and false on an IOException.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.logging.AuthLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Internet Connection Use Case Implementation.
 * @see InternetConnectionUseCase
 */
internal class InternetConnectionUseCaseImpl : InternetConnectionUseCase {
    /**
     * Exceptions that reach this handler are wrapped and reported through AuthLog, with a key
     * naming execute and a value describing the exception and context.
     */
    private val handler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { context, exception ->
            val handlingExceptionMap = mapOf(
                "Key" to "InternetConnectionUseCase.execute()",
                "Value" to "Problem with Coroutine caused by $exception in context $context"
            )
            AuthLog.recordHandledException(Exception(exception), handlingExceptionMap)
        }

    override suspend fun execute(): Boolean {
        return withContext(Dispatchers.IO + handler) {
            // A new socket is made per call, and the finally block closes it whether the connect
            // succeeds or fails.
            val socket = Socket()
            try {
                // TCP connect to the configured address (port 53 by default) with a 1500 ms
                // timeout; a timeout throws an IOException subclass, which yields false.
                socket.connect(InetSocketAddress(AuthConfig.connectionCheckHost, AuthConfig.connectionCheckPort), 1500)
                true
            } catch (e: IOException) {
                Timber.e(e)
                // Only IOException is caught here; other exception types are not.
                false
            } finally {
                socket.close()
            }
        }
    }
}
