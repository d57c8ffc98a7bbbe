package com.weldalia.authentication.data.repository

import java.net.InetAddress
import org.apache.commons.net.ntp.NTPUDPClient

internal class NetworkTimeProtocolRepositoryImpl(
    private val timeClient: NTPUDPClient,
    private val configsModelRepository: ConfigsModelRepository
) : NetworkTimeProtocolRepository {

    override fun getTime(): Long {
        // A lost reply ends the wait after this many milliseconds, and the socket is closed after.
        timeClient.defaultTimeout = 10000
        val response = try {
            timeClient.getTime(InetAddress.getByName(configsModelRepository.getConfigs().apiNtpTimeUrl))
        } finally {
            timeClient.close()
        }
        // A missing reply, message or transmit timestamp gives 0 instead of throwing.
        val time = response?.message?.transmitTimeStamp?.time ?: return 0
        // Converts milliseconds to seconds, e.g. 1700000000123 becomes 1700000000.
        return time / 1000
    }

    override fun getLocalCurrentTimeMillis(): Long = System.currentTimeMillis()
}
