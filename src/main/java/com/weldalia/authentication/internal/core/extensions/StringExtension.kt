package com.weldalia.authentication.internal.core.extensions

/**
 * A statement that responds to the current environment parameter. String value,
 * such as the Application Key, will be available in inline functions in inlined
 * form, allowing for conditioning environment parameters
 *
 */
inline fun <T> String.environmentCase(
    staging: String.() -> T,
    preProd: String.() -> T,
    prod: String.() -> T,
): T = when (this) {
    "staging" -> staging(this)
    "preprod" -> preProd(this)
    else -> prod(this)
}
