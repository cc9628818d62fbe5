package br.com.ixnorio.igreja.plano

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A prayer plan: the week days and the time of its reminder, stored in Room's planos table. A null id lets SQLite assign one.
 */
@Entity(tableName = "planos")
data class Plano(
    @PrimaryKey(autoGenerate = true) val id: Int?,
    val dias: List<Int>,
    val horario: String
)
