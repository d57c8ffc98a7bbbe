/*
 * Deprecated callback that reports only whether an action finished successfully.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated(message = "")
interface ActionProcessListener {
    @Deprecated(message = "")
    fun onFinish(isSuccess: Boolean)
}
