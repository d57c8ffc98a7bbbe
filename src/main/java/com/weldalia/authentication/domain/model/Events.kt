/*
 * Immutable category, action and label triple; Serializable for Java serialization.
 */
package com.weldalia.authentication.domain.model

import java.io.Serializable

class Events(
    val category: String,
    val action: String,
    val label: String
) : Serializable
