package br.com.obnomex.logistica.ui.hub

/** Resultado da consulta de um código na conferência do hub. */
data class PackageLookupUi(
    val code: String,
    val found: Boolean,
    val stateLabel: String,
    val custodyLabel: String,
    /** Sem entrega nem PNR e na agência / sem custódia: pode sair do inventário. */
    val canDelete: Boolean = false,
    /** Já entregue: a entrega pode voltar para aguardando. */
    val canCancelDelivery: Boolean = false,
)
