package br.com.obnomex.logistica.ui.delivery

import br.com.obnomex.logistica.domain.document.Cpf
import br.com.obnomex.logistica.ui.scan.ScanFlash

/**
 * Estado da tela de entrega.
 */
data class DeliveryUiState(
    val phase: DeliveryPhase = DeliveryPhase.SCAN,
    val checkedCodes: List<String> = emptyList(),
    val recipientName: String = "",
    val recipientCpf: String = "",
    val deliveryReason: String = "",
    val cpfState: Cpf.FieldState = Cpf.FieldState.EMPTY,
    val recipientError: String? = null,
    val flash: ScanFlash = ScanFlash.NONE,
    val flashMessage: String = "",
    val flashCode: String? = null,
    val knownCodes: Set<String> = emptySet(),
    val assumeCustodyPrompt: AssumeCustodyPrompt? = null,
    val assumeBusy: Boolean = false,
    /** false = recebedor não precisa informar CPF. */
    val requireCpf: Boolean = true,
    /** false = o entregador não seleciona pacotes. */
    val allowPackageSelection: Boolean = true,
)
