/*
 * Serializable wrapper carrying one screen name, used for screen broadcasts.
 */
package com.weldalia.authentication.domain.model

import java.io.Serializable

class Screens(val screenName: String) : Serializable
