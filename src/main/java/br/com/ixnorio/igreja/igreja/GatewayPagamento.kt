package br.com.ixnorio.igreja.igreja

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A payment method the church accepts and the gateway that takes it, stored in Room's metodos
 * table. An id of 0 lets SQLite assign one.
 */
@Entity(tableName = "metodos")
data class GatewayPagamento(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val codigoMetodoPagamento: String,
    val descricaoMetodoPagamento: String?,
    val idGatewayPagamento: Int,
    val chavePublicaGatewayPagamento: String?,
    val valorTaxaFixaTransacao: Float,
    val percentualTaxaVariavel: Float
)
