package br.com.obnomex.logistica.data.local

import androidx.room.TypeConverter
import br.com.obnomex.logistica.domain.auth.OperatingMode

/** Conversores Room do banco; um nome desconhecido lido do banco vira null. */
class LogisticaRoomConverters {
    /**
     * Stores the enum name, so renaming an entry makes existing rows read back as null.
     */
    @TypeConverter
    fun fromOperatingMode(mode: OperatingMode?): String? = mode?.name

    @TypeConverter
    fun toOperatingMode(raw: String?): OperatingMode? =
        raw?.let { name -> OperatingMode.entries.firstOrNull { it.name == name } }
}
