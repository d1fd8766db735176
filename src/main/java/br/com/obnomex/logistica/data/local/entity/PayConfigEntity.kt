package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Regras de remuneração da agência (valores em centavos; meta em permilagem). */
@Entity(tableName = "pay_config")
data class PayConfigEntity(
    @PrimaryKey val agencyId: String,
    val mlBaseCents: Long,
    val bonusPerDeliveryCents: Long,
    val successTargetPermille: Int,
    val deliveryEarningCents: Long,
    val pnrReserveCents: Long,
    val analysisDaysAfterClose: Int,
    val periodType: String,
    val periodStartDay: Int,
    val updatedAtEpochMs: Long,
)
