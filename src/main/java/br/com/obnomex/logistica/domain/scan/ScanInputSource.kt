package br.com.obnomex.logistica.domain.scan

/** Origem do código lido. */
enum class ScanInputSource {
    /**
     * Camera reads and typed codes share this enum as the only two origins.
     */
    CAMERA,
    MANUAL,
}
