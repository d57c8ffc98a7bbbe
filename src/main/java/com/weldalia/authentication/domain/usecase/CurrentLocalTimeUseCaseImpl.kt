/*
 * Decides which current time, in seconds, the auth flow may use. With automatic date and time on,
 * the device clock is returned. Otherwise the first call only sets a stored alert flag and returns
 * null. Later calls compare the device clock with network time and return the network time only
 * when the gap is under six hours. Any exception yields null.
 */
package com.weldalia.authentication.domain.usecase

import android.provider.Settings
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepository
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import timber.log.Timber

internal class CurrentLocalTimeUseCaseImpl(
    private val contextDataProvider: ContextDataProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val networkTimeProtocolRepository: NetworkTimeProtocolRepository,
) : CurrentLocalTimeUseCase {

    companion object {
        private const val MAX_DIFF_HOUR = 6
    }

    override fun execute(): Long? {
        return try {
            // The millisecond clock divided by 1000 gives whole seconds, the unit all comparisons
            // below rely on.
            val localTime = networkTimeProtocolRepository.getLocalCurrentTimeMillis().div(1000)
            when {
                isOpenAutoDateTime() -> {
                    Timber.d("(AuthModule) Local Time : $localTime")
                    localTime
                }
                !authPreferenceRepository.alertDateTime -> {
                    Timber.d("(AuthModule) Alert Time")
                    authPreferenceRepository.alertDateTime = true
                    null
                }
                else -> {
                    // check diff time from local and server
                    val ntpTime = networkTimeProtocolRepository.getTime()
                    Timber.d("(AuthModule) Server Time : $ntpTime")
                    // The gap in seconds is scaled to milliseconds for TimeUnit. Example: network
                    // time 25,200 s ahead gives 25,200,000 ms, which is 7 hours, fails the check
                    // and returns null. toHours truncates, so a gap of 6 h 59 min counts as 6 and
                    // is also rejected.
                    val diffMilli = ntpTime.minus(localTime).times(1000)
                    val diffHour = TimeUnit.MILLISECONDS.toHours(diffMilli)
                    Timber.d("(AuthModule) diffHour : $diffHour")
                    // if the difference either way is less than the conditions
                    if (abs(diffHour) < MAX_DIFF_HOUR) ntpTime else null
                }
            }
        } catch (ex: Exception) {
            Timber.e("(AuthModule) Exception : $ex")
            null
        }
    }

    /**
     * Reads Settings.Global.AUTO_TIME, treating a missing setting as off.
     */
    private fun isOpenAutoDateTime(): Boolean {
        return Settings.Global.getInt(
            contextDataProvider.getDataContext().contentResolver,
            Settings.Global.AUTO_TIME,
            0
        ) == 1
    }
}
