package br.com.obnomex.logistica.ui.home

/** Aviso "buscar pacotes na agência" ativo para o motorista. */
data class HubPickupAlertUi(
    val alertId: String,
    val packageCount: Int,
    val active: Boolean,
)
