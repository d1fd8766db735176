package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Sessão local do aparelho: uma única linha, id 1. */
@Entity(tableName = "app_session")
data class AppSessionEntity(
    @PrimaryKey val id: Int = 1,
    val userId: String,
    val displayName: String,
    val role: String,
    val deviceId: String,
    val agencyId: String,
    val agencyNumber: String = "",
)
