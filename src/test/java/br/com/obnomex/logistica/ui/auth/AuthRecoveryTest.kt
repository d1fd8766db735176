/*
 * Drives AuthViewModel through a sign-up, a password reset and an agency recovery against
 * StubBackendRule's backend, reading the reset code the backend recorded for the e-mail instead of
 * a real message. The e-mail and login typed at sign-up stay in the view-model state, so the later
 * forgot, reset, login and recovery steps submit without typing them again.
 */
package br.com.obnomex.logistica.ui.auth

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Forgot / reset password and agency recovery, through AuthViewModel against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthRecoveryTest {
    @get:Rule
    val stub = StubBackendRule()

    private val app = ApplicationProvider.getApplicationContext<LogisticaApp>()
    /**
     * Lazy, so the view model is built on first use inside the test, after StubBackendRule has run
     * its setup, and not when the test instance is constructed.
     */
    private val vm by lazy {
        AuthViewModel.Factory(app.authRepository, app.packageRepository, app.sessionPrefs, app).create(AuthViewModel::class.java)
    }

    /**
     * Gives up after 200 rounds of idling the main looper and sleeping 25 ms, about 5 s; a busy
     * state never counts, so a screen reached mid-request cannot end the wait early.
     */
    private fun await(done: (AuthUiState) -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!vm.uiState.value.isBusy && done(vm.uiState.value)) return
            Thread.sleep(25)
        }
        fail("still: ${vm.uiState.value}")
    }

    @Test
    fun resetCodeFromTheEmailSetsANewPasswordAndTheAgencyNumberIsSent() {
        vm.openCreateAgency()
        vm.onEmailChange("ana@example.com")
        vm.onDisplayNameChange("Ana Souza")
        vm.onLoginChange("ana")
        vm.onPasswordChange("segredo1")
        vm.onConfirmPasswordChange("segredo1")
        vm.onTermsAcceptedChange(true)
        vm.createAgencyAndEnter()
        await { it.loggedIn }
        val agency = vm.uiState.value.agencyNumber

        vm.openForgotPassword()
        vm.submitForgotPassword()
        await { it.screen == AuthScreenMode.RESET_PASSWORD }
        vm.onRecoveryCodeChange(stub.backend.lastResetCode("ana@example.com")!!)
        vm.onNewPasswordChange("novasenha")
        vm.submitResetPassword()
        await { it.screen == AuthScreenMode.LOGIN }
        vm.prepareLoginScreen()
        vm.onPasswordChange("novasenha")
        vm.submit()
        await { it.loggedIn }

        vm.openRecoverAgency()
        vm.submitRecoverAgency()
        await { it.message.contains("enviamos") }
        assertEquals(listOf(agency), stub.backend.lastAgencyRecovery("ana@example.com"))
    }
}
