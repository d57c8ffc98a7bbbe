/*
 * Callbacks a host implements to receive analytics, with one method for each kind: screens,
 * events, tracked Firebase items and refresh-token state.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel

/**
 * Receives the analytics the SDK broadcasts; calls arrive on a background thread.
 */
interface AuthAnalyticsListener {
    fun onReceiveScreen(screens: Screens)
    fun onReceiveEvent(events: Events)
    fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel)
    fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel)
}
