/*
 * Shorthands that set a view's visibility to VISIBLE or INVISIBLE.
 */
package com.weldalia.authentication.internal.foundation.extension

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
