/*
 * Serializable holder of a single non-null screen name, passed to onReceivedScreen.
 */
package com.vellelia.truelifelogin.models

import java.io.Serializable

@Deprecated(message = "")
class Screens(val screenName: String) : Serializable
