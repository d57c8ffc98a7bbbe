package com.weldalia.authentication.data.repository

/**
 * Time from the server is in seconds, while local time is in milliseconds.
 */
interface NetworkTimeProtocolRepository {
    /**
     * Get time from network time protocol server
     * @return time in second
     */
    fun getTime(): Long

    /**
     * Get local current time in millisecond
     * @return time in millisecond
     */
    fun getLocalCurrentTimeMillis(): Long
}
