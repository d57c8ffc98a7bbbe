/*
 * Serializable analytics event made of category, action and label, all non-null.
 */
package com.vellelia.truelifelogin.models

import java.io.Serializable

@Deprecated(message = "")
class Events(val category: String, val action: String, val label: String) : Serializable
