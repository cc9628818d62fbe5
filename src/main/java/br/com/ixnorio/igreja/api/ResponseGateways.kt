package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.igreja.GatewayPagamento

/**
 * The payment methods the church accepts, each with its gateway.
 */
data class ResponseGateways(
    val metodosPagamento: List<GatewayPagamento>?
)
