package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.eventos.Ingresso
import br.com.ixnorio.igreja.pagamento.QrCodePagamento

/**
 * The tickets of a registration and, for a paid one, the payment with its status and, by method,
 * the boleto links or the PicPay QR codes. An error body has the same shape, with error and
 * atualizarDadosPessoais (the user must complete their personal data first).
 */
data class ResponseInscricao(
    val inscricoes: List<Ingresso>?,
    val pagamento: PagamentoInscricao?,
    val error: Erro?,
    val atualizarDadosPessoais: Boolean?
) {
    data class Erro(
        val message: String?
    )

    data class PagamentoInscricao(
        val status: Status?,
        val boletos: List<Boleto>?,
        val qrCodes: List<QrCodePagamento>?
    )

    data class Status(
        val situacao: StatusInscricao?
    )

    data class Boleto(
        val url: String?
    )

    enum class StatusInscricao {
        APROVADO,
        EM_ANALISE,
        AGUARDANDO,
        NAO_APROVADO
    }
}
