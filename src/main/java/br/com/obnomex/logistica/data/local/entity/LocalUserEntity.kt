/*
 * Defines the Room table local_users, one row per user, with a unique index on login so that no
 * two rows share a login.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Usuário conhecido no aparelho (GERENCIA ou MOTORISTA); login único. */
@Entity(
    tableName = "local_users",
    indices = [Index(value = ["login"], unique = true)],
)
/**
 * When the constructor omits pixKey or email, each defaults to an empty string.
 */
data class LocalUserEntity(
    @PrimaryKey val id: String,
    val login: String,
    val displayName: String,
    val role: String,
    val passwordHash: String,
    val agencyId: String,
    val active: Boolean,
    val createdAtEpochMs: Long,
    val pixKey: String = "",
    val email: String = "",
)
