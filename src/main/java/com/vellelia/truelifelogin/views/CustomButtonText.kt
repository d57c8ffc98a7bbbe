package com.vellelia.truelifelogin.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The SDK's button in its layouts; an AppCompat one, as the current API's bindings read it. */
class CustomButtonText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs)
