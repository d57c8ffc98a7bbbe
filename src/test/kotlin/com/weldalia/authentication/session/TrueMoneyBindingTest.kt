package com.weldalia.authentication.session

import com.weldalia.authentication.Network
import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.BindingTrueMoneyListener
import com.weldalia.authentication.startApp
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrueMoneyBindingTest {

    private val answers = CopyOnWriteArrayList<String>()
    private val listener = object : BindingTrueMoneyListener {
        override fun onBindingSuccess() { answers += "success" }
        override fun onBindingAlready() { answers += "already" }
        override fun onBindingError(message: String?) { answers += "error: $message" }
    }

    @Test
    fun bindingRefreshesTheSession() {
        startApp()
        host()
        val tokens = signIn()
        AuthManager.bindingTrueMoney(listener)
        await { answers.isNotEmpty() }
        assertEquals(listOf("success"), answers)
        assertNotEquals(tokens.accessToken, AuthManager.getAccessToken())
    }

    @Test
    fun aFailedRefreshIsABindingError() {
        startApp()
        host()
        signIn()
        Network.down {
            AuthManager.bindingTrueMoney(listener)
            await { answers.isNotEmpty() }
        }
        assertTrue(answers.single(), answers.single().startsWith("error: "))
    }
}
