/*
 * Hosts the authenticator for system binding; each bind creates a fresh SilentLoginAuthenticator
 * and returns its binder.
 */
package com.weldalia.authentication.service.silentlogin

import android.app.Service
import android.content.Intent
import android.os.IBinder

class SilentLoginService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        val authenticator =
            SilentLoginAuthenticator(
                this
            )
        return authenticator.iBinder
    }
}
