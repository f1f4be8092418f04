package com.veldevik.hive

import com.veldevik.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun setupThenGuestSignIn() {
        val signIn = Start.signedIn()
        assertTrue(signIn, signIn.startsWith("success") && signIn.contains("\"isGuest\":true"))
    }
}
