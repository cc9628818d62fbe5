/* Stub server routes for account: login, sign-up, profile, addresses, children, member cards, postal codes (see StubServer.kt). */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StubServer.contaRoutes() {
    fun erro(status: Int, message: String) = json(status, mapOf("status" to false, "code" to status, "message" to message))
    fun porEmail(email: String?) = all("usuarios").firstOrNull { it.str("email").equals(email, ignoreCase = true) }
    fun lista(dono: JsonObject, nome: String) = dono.get(nome)?.takeIf { it.isJsonArray }?.asJsonArray
        ?: JsonArray().also { dono.add(nome, it) }
    /** The logged-in user when it is the one named in the path, else null. */
    fun dono(req: Request, id: Int) = user(req)?.takeIf { it.int("id") == id }

    // Login: form fields email/senha/igreja; the password is checked.
    route("POST", "/api/v1/security/login") { req ->
        val form = req.form()
        val usuario = porEmail(form["email"])
        if (usuario == null || usuario.str("senha") != form["senha"]) {
            return@route erro(401, "E-mail ou senha inválidos")
        }
        val (token, refresh) = issueTokens(usuario.int("id")!!)
        ok(mapOf("usuario" to publicUser(usuario), "token" to token, "refreshToken" to refresh,
            "id" to usuario.int("id").toString(), "status" to true, "code" to 200, "message" to "Login efetuado"))
    }
    route("POST", "/api/v1/security/recuperar-senha") { req ->
        if (porEmail(req.query["email"]) == null) erro(404, "E-mail não cadastrado")
        else {
            collection("recuperacoesSenha").add(JsonObject().apply { addProperty("email", req.query["email"]) })
            ok(mapOf("status" to true, "code" to 200, "message" to "Enviamos um e-mail para redefinir sua senha"))
        }
    }

    // Sign-up: {"usuario": {...}}; the e-mail must be new.
    route("POST", "/api/v1/igreja/{igreja}/usuario") { req ->
        val dados = req.json().getAsJsonObject("usuario")
        if (porEmail(dados.str("email")) != null) return@route erro(409, "E-mail já cadastrado")
        val novo = JsonObject()
        for (campo in listOf("nome", "sobrenome", "email", "senha", "tipo", "telefone", "dataNascimento")) {
            novo.add(campo, dados.get(campo))
        }
        novo.add("congregacao", dados.int("congregacao")?.let { find("congregacoes", it) })
        novo.addProperty("flagAtivo", true)
        novo.addProperty("flagAtivarCarteirinha", false)
        novo.addProperty("imagemPendente", true)
        for (nome in listOf("criancas", "enderecos", "documentos")) novo.add(nome, JsonArray())
        insert("usuarios", novo)
        ok(mapOf("id" to novo.int("id"), "status" to true, "code" to 200, "message" to "Cadastro efetuado"))
    }
    // A visitor registered by a cell's leader: {idIgreja, email, nome, telefone}; the e-mail must be new.
    route("POST", "/api/v1/security/registrar/visitante") { req ->
        if (user(req) == null) return@route unauthorized()
        val dados = req.json()
        if (porEmail(dados.str("email")) != null) return@route erro(409, "E-mail já cadastrado")
        val novo = JsonObject()
        for (campo in listOf("nome", "email", "telefone")) novo.add(campo, dados.get(campo))
        novo.addProperty("tipo", "Visitante")
        insert("usuarios", novo)
        ok(mapOf("status" to true, "code" to 200, "message" to "Visitante cadastrado"))
    }
    route("GET", "/api/v1/igreja/{igreja}/usuario") { req ->
        if (user(req) == null) return@route unauthorized()
        val nome = req.query["nome"]
        val email = req.query["email"]
        // A search sends its text as both filters: a user matching either is found.
        ok(mapOf("usuarios" to all("usuarios").filter {
            (nome == null && email == null) ||
                (nome != null && (it.str("nome") ?: "").contains(nome, ignoreCase = true)) ||
                (email != null && it.str("email").equals(email, ignoreCase = true))
        }.map { publicUser(it) }))
    }

    // Member card of the church's card module.
    route("GET", "/api/v1/usuario/{usuario}/usuario-carteirinha") { req ->
        if (dono(req, req.int("usuario")) == null) return@route unauthorized()
        val ativo = req.query["flagAtivo"]?.toBoolean()
        ok(mapOf("usuarioCarteirinhas" to all("carteirinhasMembro").filter {
            it.int("usuario") == req.int("usuario") && (ativo == null || it.get("flagAtivo").asBoolean == ativo)
        }))
    }

    // Profile: the church is written out (the app's is 10), so other areas' /usuario/{id}/<name> stay theirs.
    route("GET", "/api/v1/usuario/10/{userId}") { req ->
        dono(req, req.int("userId"))?.let { ok(publicUser(it)) } ?: unauthorized()
    }
    route("PUT", "/api/v1/usuario") { req ->
        val dados = req.json()
        val usuario = dono(req, dados.int("idUsuario") ?: 0) ?: return@route unauthorized()
        for ((campo, valor) in dados.entrySet()) {
            when (campo) {
                "idUsuario", "senha", "qtdeFilhos" -> {}
                "estadoCivil" -> usuario.add(campo, opcao("estadosCivis", valor))
                "ocupacao" -> usuario.add(campo, opcao("ocupacoes", valor))
                "congregacao" -> usuario.add(campo, valor.takeIf { !it.isJsonNull }?.let { find("congregacoes", it.asInt) })
                "documentos" -> if (!valor.isJsonNull) {
                    val cpf = valor.asJsonObject.str("numero") ?: valor.asJsonObject.str("CPF")
                    usuario.add(campo, JsonArray().apply { add(JsonObject().apply {
                        addProperty("documentoTipo", "CPF"); addProperty("numero", cpf) }) })
                }
                else -> usuario.add(campo, valor)
            }
        }
        ok(mapOf("status" to true, "code" to 200, "message" to "Dados atualizados"))
    }
    route("POST", "/api/v1/usuario/{igreja}/{idUsuario}/imagem") { req ->
        val alvo = find("usuarios", req.int("idUsuario")) ?: return@route notFound()
        // The owner, or a just-registered user sending the sign-up photo.
        if (dono(req, req.int("idUsuario")) == null && alvo.get("imagemPendente")?.asBoolean != true) {
            return@route unauthorized()
        }
        val parte = req.multipart()["imagem"] ?: return@route erro(400, "Imagem ausente")
        alvo.remove("imagemPendente")
        alvo.addProperty("imageName", "usuario-${alvo.int("id")}-${parte.filename}")
        collection("imagensUsuario").add(JsonObject().apply {
            addProperty("usuario", alvo.int("id")); addProperty("tamanho", parte.bytes.size) })
        ok(mapOf("status" to true, "code" to 200, "message" to "Imagem enviada"))
    }

    // Children and addresses of the logged-in user.
    for ((caminho, nome) in listOf("crianca" to "criancas", "endereco" to "enderecos")) {
        fun registro(req: Request, id: Int?): JsonObject {
            val r = req.json()
            id?.let { r.addProperty("id", it.toString()) }
            if (nome == "enderecos") r.add("pais", all("paises").firstOrNull { p ->
                p.str("codigo") == r.str("pais") || p.str("id") == r.str("pais") || p.str("nome") == r.str("pais") })
            return r
        }
        route("POST", "/api/v1/usuario/{userId}/$caminho") { req ->
            val usuario = dono(req, req.int("userId")) ?: return@route unauthorized()
            val itens = lista(usuario, nome)
            val novo = registro(req, (itens.mapNotNull { it.asJsonObject.str("id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1)
            itens.add(novo)
            ok(novo)
        }
        route("PUT", "/api/v1/usuario/{userId}/$caminho/{itemId}") { req ->
            val usuario = dono(req, req.int("userId")) ?: return@route unauthorized()
            val itens = lista(usuario, nome)
            val antigo = itens.firstOrNull { it.asJsonObject.str("id") == req.params["itemId"] } ?: return@route notFound()
            itens.remove(antigo)
            val novo = registro(req, req.int("itemId"))
            itens.add(novo)
            ok(novo)
        }
        route("DELETE", "/api/v1/usuario/{userId}/$caminho/{itemId}") { req ->
            val usuario = dono(req, req.int("userId")) ?: return@route unauthorized()
            val itens = lista(usuario, nome)
            val antigo = itens.firstOrNull { it.asJsonObject.str("id") == req.params["itemId"] } ?: return@route notFound()
            itens.remove(antigo)
            ok(mapOf("status" to true, "code" to 200, "message" to "Removido"))
        }
    }

    // Option lists.
    route("GET", "/api/v1/utils/pais") { ok(mapOf("paises" to all("paises"))) }
    route("GET", "/api/v1/utils/estado-civil") { ok(mapOf("estadosCivis" to all("estadosCivis"))) }
    route("GET", "/api/v1/utils/ocupacao") { ok(mapOf("ocupacoes" to all("ocupacoes"))) }
    route("GET", "/api/v1/congregacao") { req ->
        val igreja = req.query["igreja"]?.toInt()
        ok(mapOf("congregacoes" to all("congregacoes").filter { igreja == null || it.int("igreja") == igreja }))
    }

    // The legacy member-card service.
    route("GET", "/carteirinha/api/v1/carteirinha/{matricula}") { req ->
        all("carteirinhas").firstOrNull {
            it.str("matricula") == req.params["matricula"] && it.int("usuario") == req.query["usuario"]?.toIntOrNull()
        }?.let { ok(it) } ?: notFound()
    }

    // Postal codes: ViaCEP's form for Brazil, Zippopotam's for the US.
    route("GET", "/cep/ws/{cep}/json") { req ->
        val cep = req.params["cep"]!!.filter { it.isDigit() }
        // Any code not in the data gets status 200 with erro set, even one that is not eight
        // digits long. ViaCEP instead answers a code of the wrong format with status 400.
        all("ceps").firstOrNull { it.str("cep") == cep }?.let { ok(it) } ?: ok(mapOf("erro" to true))
    }
    route("GET", "/cep/us/{cep}") { req ->
        all("zips").firstOrNull { it.str("post code") == req.params["cep"] }?.let { ok(it) } ?: json(404, JsonObject())
    }
}

/** A picked option as the app sends it (its id), stored as the list's object. */
private fun StubServer.opcao(lista: String, valor: JsonElement): JsonElement? {
    if (valor.isJsonNull) return null
    val texto = valor.asString
    return all(lista).firstOrNull { it.str("id") == texto }
}
