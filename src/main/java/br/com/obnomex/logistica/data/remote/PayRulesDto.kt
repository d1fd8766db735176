package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

// =====================================================================
//  DTOs RESPOSTA 
// =====================================================================

@Serializable
data class PayRulesDto(
    val mlBaseCents: Long = 260,
    val bonusPerDeliveryCents: Long = 30,
    val successTargetPermille: Int = 980,
    val deliveryEarningCents: Long = 205,
    val pnrReserveCents: Long = 10,
    val analysisDaysAfterClose: Int = 10,
    val periodType: String = "QUINZENA",
    val periodStartDay: Int = 1,
)
