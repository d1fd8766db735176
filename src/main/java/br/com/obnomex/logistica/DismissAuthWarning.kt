package br.com.obnomex.logistica

import androidx.compose.runtime.MutableIntState

class DismissAuthWarning(
    private val resumeTick: MutableIntState,
    private val authWarningDismissedTick: MutableIntState,
) : () -> Unit {
    /**
     * Storing the current resume tick means the warning stays hidden only until the next resume
     * advances it.
     */
    override fun invoke() {
        // Remember the resume tick at which the warning was dismissed
        authWarningDismissedTick.setAuthWarningDismissedTick(resumeTick.readResumeTick())
    }
}
