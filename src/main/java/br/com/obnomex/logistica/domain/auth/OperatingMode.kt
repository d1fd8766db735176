package br.com.obnomex.logistica.domain.auth

/** Modo de operação: LOCAL (só no aparelho) ou SERVER (sincroniza com a API). */
enum class OperatingMode {
    /**
     * Constant names are the values callers compare, so renaming one changes behaviour.
     */
    LOCAL,
    SERVER,
}
