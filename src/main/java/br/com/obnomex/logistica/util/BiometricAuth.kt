/*
 * Confirms the user with a strong or weak biometric through BiometricPrompt and routes the outcome
 * to one of three callbacks. A shared atomic flag blocks a second prompt while one is showing. The
 * flag is cleared only in the success and error callbacks, so every way the dialog ends must pass
 * through one of them. canAuthenticate reports whether the device can run such a prompt at all.
 */
package br.com.obnomex.logistica.util

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Confirmacao biometrica/credencial do dispositivo.
 * Nao armazena dados biometricos - apenas verifica identidade via BiometricPrompt.
 */
object BiometricAuth {

    private val dialogOpen = AtomicBoolean(false)

    fun canAuthenticate(context: Context): Boolean {
        val bm = BiometricManager.from(context)
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        return bm.canAuthenticate(authenticators) ==
            BiometricManager.BIOMETRIC_SUCCESS
    }

    fun prompt(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
        onCancel: () -> Unit = {},
    ) {
        // compareAndSet makes repeated or concurrent calls return silently instead of stacking
        // dialogs.
        if (!dialogOpen.compareAndSet(false, true)) return

        val executor = ContextCompat.getMainExecutor(activity)
        val biometricPrompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    dialogOpen.set(false)
                    onSuccess()
                }

                // Cancellation, including tapping the "Usar senha" negative button, goes to
                // onCancel rather than onError.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    dialogOpen.set(false)
                    when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED,
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON -> onCancel()
                        else -> onError(errString.toString())
                    }
                }

                // A single failed attempt keeps the dialog open, so the flag deliberately stays
                // set here.
                override fun onAuthenticationFailed() {
                    // Tentativa invalida - o sistema mostra o feedback visual.
                }
            },
        )

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText("Usar senha")
            .build()

        biometricPrompt.authenticate(promptInfo)
    }
}
