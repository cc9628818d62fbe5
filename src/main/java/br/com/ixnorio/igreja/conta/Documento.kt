/*
 * Holds a document type and number; either may be null.
 */
package br.com.ixnorio.igreja.conta

data class Documento(val documentoTipo: String?, val numero: String?)
