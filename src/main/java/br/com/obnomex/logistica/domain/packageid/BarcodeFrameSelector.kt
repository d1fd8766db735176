package br.com.obnomex.logistica.domain.packageid

/** Escolha do código no quadro da câmera. */
object BarcodeFrameSelector {
    /** True for a read of another barcode in the frame, which the camera skips without an error. */
    fun isSilentAuxiliaryReject(reason: String): Boolean = reason.contains("não é ID", ignoreCase = true)
}
