/*
 * Gson wrapper for users; UsuariosCallback and VisitanteCallback read its list.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.conta.Usuario

data class ResponseUsuarios(
    val usuarios: List<Usuario>?
)
