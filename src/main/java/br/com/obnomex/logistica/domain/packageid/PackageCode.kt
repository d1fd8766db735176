package br.com.obnomex.logistica.domain.packageid

/** Código (ID) de um pacote, já normalizado. */
data class PackageCode(val value: String)
