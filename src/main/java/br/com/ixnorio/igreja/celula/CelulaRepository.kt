/*
 * Wraps the app's remote Celula endpoints behind callback-style methods that list Celulas, load a
 * Celula with its meetings, participants and studies, request to join, create or edit a meeting
 * report, and register a visitor. Each method builds a Bearer header from the token in Prefs,
 * enqueues the Retrofit call and turns the outcome into plain values for the caller's lambda. A
 * network failure or a non-2xx status is mostly reported as null, so callers must read null as
 * "request failed" rather than "nothing found". The methods share only the API client and the
 * Prefs instance. The one chained call is getDetalhesCelula, which runs getReunioes after a
 * successful detail fetch.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseCelula
import br.com.ixnorio.igreja.api.ResponseCelulas
import br.com.ixnorio.igreja.api.ResponseEstudo
import br.com.ixnorio.igreja.api.ResponseParticipantes
import br.com.ixnorio.igreja.api.ResponseReuniao
import br.com.ixnorio.igreja.api.ResponseReuniaoRegistro
import br.com.ixnorio.igreja.api.ResponseReunioes
import br.com.ixnorio.igreja.api.ResponseSolicitacaoCelula
import br.com.ixnorio.igreja.utils.Prefs

import com.google.gson.Gson

import java.text.SimpleDateFormat

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each instance calls API.create() once and opens its own Prefs; the context is used only to build
 * that Prefs.
 */
class CelulaRepository(val context: Context) : AnkoLogger {

    private val api = API.create()
    /**
     * The token is read from prefs on every request, so a token stored after construction is sent
     * by later calls.
     */
    private val prefs = Prefs(context)

    fun getCelulas(callback: (List<Celula>?) -> Unit) {
        api.getCelulas("Bearer ${prefs.token}").enqueue(object : Callback<ResponseCelulas> {
            override fun onFailure(call: Call<ResponseCelulas>?, t: Throwable?) {
                t?.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseCelulas>?, response: Response<ResponseCelulas>?) {
                // A 2xx with a missing body or celulas field also gives null, the same as an HTTP
                // error.
                callback(if (response?.isSuccessful == true) response.body()?.celulas else null)
            }
        })
    }

    fun getCelulasUsuario(callback: (List<Celula>?) -> Unit) {
        // With no stored user the callback runs at once with an empty list and no request is sent,
        // so an empty list here can mean "not logged in" as well as "no Celulas".
        prefs.usuario?.let { usuario ->
            api.getCelulas("Bearer ${prefs.token}", usuario.id).enqueue(object : Callback<ResponseCelulas> {
                override fun onFailure(call: Call<ResponseCelulas>?, t: Throwable?) {
                    t?.printStackTrace()
                    callback(null)
                }
                override fun onResponse(call: Call<ResponseCelulas>?, response: Response<ResponseCelulas>?) {
                    callback(if (response?.isSuccessful == true) response.body()?.celulas else null)
                }
            })
        } ?: callback(listOf())
    }

    /**
     * The callback fires once, either with both values or with (null, null); a Celula with null
     * meetings means the details loaded but the meetings request failed.
     */
    fun getDetalhesCelula(idCelula: Int, callback: (Celula?, List<ReuniaoCelula>?) -> Unit) {
        api.getCelula("Bearer ${prefs.token}", idCelula).enqueue(object : Callback<ResponseCelula> {
            override fun onFailure(call: Call<ResponseCelula>?, t: Throwable?) {
                t?.printStackTrace()
                callback(null, null)
            }
            override fun onResponse(call: Call<ResponseCelula>?, response: Response<ResponseCelula>?) {
                val detalhesCelula = if (response?.isSuccessful == true) response.body()?.celula else null
                if (detalhesCelula != null) {
                    // Busca as reuniões antes de devolver os detalhes da célula
                    getReunioes(idCelula) { reunioes ->
                        callback(detalhesCelula, reunioes)
                    }
                } else {
                    // When the detail request fails, getReunioes is never called.
                    callback(null, null)
                }

            }
        })
    }

    /**
     * The boolean is true only when the returned solicitacao has tipo "CELULA_ADMISSAO"; any other
     * tipo, a missing body or an error status gives false.
     */
    fun solicitarParticipacaoCelula(idCelula: Int, callback: (Boolean, String?) -> Unit) {
        api.participarCelula("Bearer ${prefs.token}", mapOf("celula" to idCelula))
            .enqueue(object : Callback<ResponseSolicitacaoCelula> {
                override fun onFailure(call: Call<ResponseSolicitacaoCelula>?, t: Throwable?) {
                    t?.printStackTrace()
                    callback(false, null)
                }

                override fun onResponse(call: Call<ResponseSolicitacaoCelula>?, response: Response<ResponseSolicitacaoCelula>?) {
                    info("onresponse ${response?.body()} // ${response?.isSuccessful}")
                    val solicitacaoCelula = if (response?.isSuccessful == true)
                            response.body()?.solicitacao
                        else
                            null
                    var msg: String? = null
                    try {
                        // The error body is parsed with the same response type to pull out its
                        // message; on a 2xx there is no error body and msg stays null, and a parse
                        // or read failure is swallowed so the callback still runs.
                        msg = Gson().fromJson(response?.errorBody()?.string(), ResponseSolicitacaoCelula::class.java)?.message
                    } catch (e: Exception) {}
                    info("onResponse $solicitacaoCelula /// tipo = ${solicitacaoCelula?.tipo}")
                    callback(solicitacaoCelula?.tipo == "CELULA_ADMISSAO", msg)
                }
            })
    }

    fun getReunioes(idCelula: Int, callback: (List<ReuniaoCelula>?) -> Unit) {
        api.getReunioesCelula("Bearer ${prefs.token}", idCelula).enqueue(object : Callback<ResponseReunioes> {
            override fun onFailure(call: Call<ResponseReunioes>?, t: Throwable?) {
                t?.printStackTrace()
                callback(null)
            }
            override fun onResponse(call: Call<ResponseReunioes>?, response: Response<ResponseReunioes>?) {
                // A 401 returns an empty list instead of null, so callers such as
                // getDetalhesCelula still get a usable result when the user may not see the
                // meetings.
                callback(if (response?.isSuccessful == true) {
                    response.body()?.reunioes_registro
                } else if (response?.code() == 401) {
                    listOf()
                } else {
                    null
                })
            }
        })
    }

    fun getParticipantes(idCelula: Int, callback: (List<Participantes>?) -> Unit) {
        api.getParticipantes("Bearer ${prefs.token}", idCelula).enqueue(object: Callback<ResponseParticipantes>{
            override fun onFailure(call: Call<ResponseParticipantes>?, t: Throwable?) {
                t?.printStackTrace()
                callback(null)
            }
            override fun onResponse(call: Call<ResponseParticipantes>?, response: Response<ResponseParticipantes>?) {
                callback(if (response?.isSuccessful == true) response.body()?.participantes else null)
            }
        })
    }

    fun getDetalhesReuniao(idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) {
        api.getDetalhesReuniaoCelula("Bearer ${prefs.token}", idCelula, idReuniao)
                .enqueue(object : Callback<ResponseReuniao> {
                    override fun onFailure(call: Call<ResponseReuniao>?, t: Throwable?) {
                        t?.printStackTrace()
                        callback(null)
                    }
                    override fun onResponse(call: Call<ResponseReuniao>?, response: Response<ResponseReuniao>?) {
                        callback(if (response?.isSuccessful == true) response.body()?.reuniao else null)
                    }
                })
    }

    /**
     * Each date is formatted with the pattern's Z offset, so a zone three hours behind UTC ends in
     * "-0300"; if a value can't be formatted the map holds null for that key instead of failing
     * the call. The formatter uses the device's default zone and locale.
     */
    fun getReportarReuniao(reuniaoCelula: ReportarReuniao, idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) {
        val requestBody = mapOf(
                "data" to try { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(reuniaoCelula.data) } catch (e: Exception) { null },
                "flagAconteceu" to reuniaoCelula.flagAconteceu,
                "motivo" to reuniaoCelula.motivo,
                "horarioInicio" to try { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(reuniaoCelula.horarioInicio) } catch (e: Exception) { null },
                "horarioTermino" to try { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(reuniaoCelula.horarioTermino) } catch (e: Exception) { null },
                "estudo" to reuniaoCelula.estudo,
                "descricaoTemaLivre" to reuniaoCelula.descricaoTemaLivre,
                "flagHouveOferta" to reuniaoCelula.flagHouveOferta,
                "oferta" to reuniaoCelula.oferta,
                "notaAvaliacao" to reuniaoCelula.notaAvaliacao,
                "acontecimento" to reuniaoCelula.acontecimento,
                "anfitriao" to reuniaoCelula.anfitriao,
                "local" to reuniaoCelula.local,
                "listaPresenca" to reuniaoCelula.listaPresenca,
                "visitantes" to reuniaoCelula.visitantes
        )

        // Sem id de reunião cria um novo registro; caso contrário edita o existente
        if (idReuniao==0) {
            // The map is cast to Map<String, Any> even though some entries may be null; the
            // request is sent with whatever values the map holds.
            api.getReportarReuniao("Bearer ${prefs.token}", idCelula, requestBody as Map<String, Any>)
                    .enqueue(object : Callback<ResponseReuniaoRegistro> {
                        override fun onFailure(call: Call<ResponseReuniaoRegistro>?, t: Throwable?) {
                            t?.printStackTrace()
                            callback(null)
                        }

                        override fun onResponse(call: Call<ResponseReuniaoRegistro>?, response: Response<ResponseReuniaoRegistro>?) {
                            callback(if (response?.isSuccessful == true) response.body()?.reuniao else null)
                        }
                    })
        } else {
            // Both branches handle the response the same way; only the endpoint changes, and it
            // includes idReuniao.
            api.getEditarReportarReuniao("Bearer ${prefs.token}", idCelula, idReuniao, requestBody as Map<String, Any>)
                    .enqueue(object : Callback<ResponseReuniaoRegistro> {
                        override fun onFailure(call: Call<ResponseReuniaoRegistro>?, t: Throwable?) {
                            t?.printStackTrace()
                            callback(null)
                        }
                        override fun onResponse(call: Call<ResponseReuniaoRegistro>?, response: Response<ResponseReuniaoRegistro>?) {
                            callback(if (response?.isSuccessful == true) response.body()?.reuniao else null)
                        }
                    })
        }
    }

    fun getEstudo(callback: (List<EstudoReportarReuniao>?) -> Unit) {
        api.getEstudo("Bearer ${prefs.token}").enqueue(object : Callback<ResponseEstudo> {
            override fun onFailure(call: Call<ResponseEstudo>?, t: Throwable?) {
                t?.printStackTrace()
                callback(null)
            }
            override fun onResponse(call: Call<ResponseEstudo>?, response: Response<ResponseEstudo>?) {
                callback(if (response?.isSuccessful == true) response.body()?.estudos else null)
            }
        })
    }

    /**
     * The callback gets a status code and an optional message; -1 marks a network failure,
     * separate from any HTTP code.
     */
    fun cadastraVisitante(idIgreja: Int?, email: String?, nome: String?, telefone: String?, callback: (Int?, String?) -> Unit) {
        api.cadastraVisitante("Bearer ${prefs.token}", mapOf("idIgreja" to idIgreja,
                "email" to email,
                "nome" to nome,
                "telefone" to telefone) as Map<String, Any>).enqueue(object : Callback<String> {
                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                        // The callback runs before the stack trace is printed, so the caller sees
                        // the -1 first.
                        callback(-1, null)
                        t?.printStackTrace()
                    }

                    override fun onResponse(call: Call<String>?, response: Response<String>?) {
                        var resp: br.com.ixnorio.igreja.api.Response? = null
                        try {
                            // The endpoint returns raw text that is parsed here into the shared
                            // Response type; if it isn't valid JSON, the exception leaves resp
                            // null and the code falls back to the HTTP status checks below.
                            resp = Gson().fromJson(response ?.body(), br.com.ixnorio.igreja.api.Response::class.java)
                        } catch (e: Exception) {
                            resp = null
                        }
                        if (resp != null) {
                            // A parsed body takes priority, so its own code and message are passed
                            // on, even if they differ from the HTTP status.
                            callback(resp.code, resp.message)
                        } else if (response?.isSuccessful == true) {
                            // A 2xx whose body didn't parse into a Response is reported as 200
                            // with "OK".
                            callback(200, "OK")
                        } else {
                            // An error status has no success body: the caller gets that status.
                            callback(response?.code(), null)
                        }
                    }
                })
    }
}
