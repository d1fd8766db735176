package br.com.obnomex.logistica.ui.scan

import br.com.obnomex.logistica.data.prefs.ReceiveSessionItem
import br.com.obnomex.logistica.domain.custody.ScanMode

/**
 * Immutable snapshot of the scan screen; every field has a default, so ScanUiState() is the
 * initial screen in IDENTIFY mode with the prompt shown. Feedback is split between the transient
 * flash and lastFeedbackTitle/lastFeedbackKind, which persist until the next scan replaces them.
 * sessionAcceptedCount is stored on its own, so nothing here ties it to receiveItems.size.
 */
data class ScanUiState(
    val mode: ScanMode = ScanMode.IDENTIFY,
    val lastMessage: String = "Aponte para o código do pacote",
    val lastCode: String? = null,
    val isError: Boolean = false,
    val isBusy: Boolean = false,
    val flash: ScanFlash = ScanFlash.NONE,
    val sessionAcceptedCount: Int = 0,
    val showManualEntry: Boolean = false,
    val manualError: String? = null,
    /** True when the session list is shown. */
    val showSessionList: Boolean = false,
    /** Confirmation dialog state for the receive-session finalize action. */
    val showFinalizeConfirm: Boolean = false,
    /** Error message from the finalize action, if any. */
    val finalizeError: String? = null,
    /** True while finalizing is in flight. */
    val isFinalizing: Boolean = false,
    /** True when the call-drivers prompt should follow the finalize. */
    val showCallDriversAfterFinalize: Boolean = false,
    /** True while the call to drivers is in flight. */
    val isCallingDrivers: Boolean = false,
    /** Message shown after a call-drivers attempt. */
    val callDriversMessage: String? = null,
    /** Items of the current receive session. */
    val receiveItems: List<ReceiveSessionItem> = emptyList(),
    /** Title and kind of the last scan feedback. */
    val lastFeedbackTitle: String? = null,
    val lastFeedbackKind: ScanFlash = ScanFlash.NONE,
    /** True while camera decoding should be paused. */
    val pauseCamera: Boolean = false,
)
