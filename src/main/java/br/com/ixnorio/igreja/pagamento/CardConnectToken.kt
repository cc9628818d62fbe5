package br.com.ixnorio.igreja.pagamento

/**
 * CardConnect's tokenize answer: the token that stands for the card number. Null when the number
 * was refused.
 */
data class CardConnectToken(val token: String?)
