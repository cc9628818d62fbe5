/*
 * Wraps one private SharedPreferences file as a set of typed properties, so callers read and write
 * app state as plain Kotlin properties instead of key strings. Primitive and string properties map
 * straight to get and put calls with a fixed default. The user, verse, church info and card
 * objects are stored as Jackson JSON strings, and the user and cell lists as Gson JSON arrays.
 * Every setter finishes with apply(), which writes to disk asynchronously while the in-memory
 * preferences show the change at once. Nothing is cached here: each getter re-reads the stored
 * value and, for objects, re-parses it.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.content.SharedPreferences

import br.com.ixnorio.igreja.carteirinha.Carteirinha
import br.com.ixnorio.igreja.celula.Celula
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.main.Versiculo

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Every instance opens the same named file, so values written through one Prefs are seen by any
 * other.
 */
class Prefs(val context: Context) {
    /**
     * The file name and the KEY_ strings are the names stored on disk; renaming any of them leaves
     * values saved under the old name unreachable, so the current spellings must stay.
     */
    private val PREFS_FILENAME = "com.ixnorio.igreja"

    private val KEY_USUARIO = "usuario"
    private val KEY_TOKEN = "token"
    private val KEY_REFRESH_TOKEN = "refres_token"
    private val KEY_LINK = "link_youtube"
    private val KEY_ONCLICK_ID = "onClick_id"
    private val KEY_EXPIRATION_DATE_TOKEN = "expiration"

    private val KEY_NOTIFICATION_AOVIVO = "notifications_aovivo"
    private val KEY_NOTIFICATION_EVENTOS = "notifications_eventos"
    private val KEY_NOTIFICATION_NOTICIAS = "notifications_noticias"

    private val KEY_ENVIOU_TOKEN = "prime_topicos_token"
    private val KEY_INSCRITO_TOPICOS_ALL = "prime_topicos_default"
    private val KEY_INSCRITO_TOPICOS_VIDEOS = "prime_topicos_videos"
    private val KEY_INSCRITO_TOPICOS_EVENTOS = "prime_topicos_eventos"
    private val KEY_INSCRITO_TOPICOS_NOTICIAS = "prime_topicos_noticias"
    private val KEY_INSCRITO_TOPICOS_EMAIL = "prime_topicos_email"
    private val KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE = "prime_topicos_email_unsub"

    private val KEY_DEVICE_UUID = "androide_device_id_notification"
    private val KEY_CARTEIRINHA = "carteirinha_usuario"
    private val KEY_VELA_ACESA = "vela_acesa"
    private val KEY_VERSICULO = "verisculo_palavra_dia"
    private val KEY_LISTA_USUARIOS = "usuarios"
    private val KEY_INFO_IGREJA = "info_igreja"

    private val KEY_MOD_CARTEIRINHA_MEMBRO= "carteirinha_membro"

    private val KEY_LISTA_CELULAS= "celulas"

    /**
     * MODE_PRIVATE keeps the file readable only by this app's user ID.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    var usuario: Usuario?
        get() {
            // An absent key falls back to the empty default, which the check below turns into null
            // instead of passing an empty document to Jackson.
            val data = prefs.getString(KEY_USUARIO, "") ?: ""
            // Unknown-property failure is disabled, so stored JSON carrying fields that Usuario
            // does not declare still parses; a new ObjectMapper is built on every read.
            return if (!data.isNullOrEmpty())ObjectMapper().registerKotlinModule().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(data, Usuario::class.java) else null
        }
        set(value)  {
            // Null removes the key, so the next read takes the empty-default branch and returns
            // null.
            if (value != null) {
                prefs.edit().putString(KEY_USUARIO, ObjectMapper().registerKotlinModule().writeValueAsString(value)).apply()
            } else {
                prefs.edit().remove(KEY_USUARIO).apply()
            }
        }

    var token: String
        get() = prefs.getString(KEY_TOKEN, "")
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var refreshToken: String
        get() = prefs.getString(KEY_REFRESH_TOKEN, "")
        set(value) = prefs.edit().putString(KEY_REFRESH_TOKEN, value).apply()

    /**
     * The default is null, and putString with null removes the key, so a null write reads back as
     * null.
     */
    var youtube: String?
        get() = prefs.getString(KEY_LINK, null)
        set(value) = prefs.edit().putString(KEY_LINK, value).apply()

    var onCLickID: Int
        get() = prefs.getInt(KEY_ONCLICK_ID, 0)
        set(value) = prefs.edit().putInt(KEY_ONCLICK_ID, value).apply()

    /**
     * The three notification switches default to true, so on a fresh install all are on until a
     * setter stores false.
     */
    var notificacaoAoVivo: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATION_AOVIVO, true)
        set(value) = prefs.edit().putBoolean(KEY_NOTIFICATION_AOVIVO, value).apply()

    var notificacaoEventos: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATION_EVENTOS, true)
        set(value) = prefs.edit().putBoolean(KEY_NOTIFICATION_EVENTOS, value).apply()

    var notificacaoNoticias: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATION_NOTICIAS, true)
        set(value) = prefs.edit().putBoolean(KEY_NOTIFICATION_NOTICIAS, value).apply()

    var versiculo: Versiculo?
        get() {
            val json = prefs.getString(KEY_VERSICULO, "") ?: ""
            // Keeps Jackson's default settings, so any stored field that Versiculo lacks makes
            // this read throw instead of being skipped.
            return if (!json.isNullOrEmpty()) ObjectMapper().registerKotlinModule().readValue(json, Versiculo::class.java) else null
        }
        set(versiculo) {
            if (versiculo != null) {
                prefs.edit().putString(KEY_VERSICULO, ObjectMapper().registerKotlinModule().writeValueAsString(versiculo)).apply()
            } else {
                prefs.edit().remove(KEY_VERSICULO).apply()
            }
        }

    var infoIgreja: IgrejaInfo?
        get() {
            val data = prefs.getString(KEY_INFO_IGREJA, "") ?: ""
            return if (!data.isNullOrEmpty()) ObjectMapper().registerKotlinModule().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(data, IgrejaInfo::class.java) else null
        }
        set(value)  {
            if (value != null) {
                prefs.edit().putString(KEY_INFO_IGREJA, ObjectMapper().registerKotlinModule().writeValueAsString(value)).apply()
            } else {
                prefs.edit().remove(KEY_INFO_IGREJA).apply()
            }
        }

    /**
     * The push flags below default to false: nothing counts as sent or subscribed until a setter
     * stores true.
     */
    var primePushEnviouToken: Boolean
        get() = prefs.getBoolean(KEY_ENVIOU_TOKEN, false)
        set(value) = prefs.edit().putBoolean(KEY_ENVIOU_TOKEN, value).apply()

    var primePushTopicoAll: Boolean
        get() = prefs.getBoolean(KEY_INSCRITO_TOPICOS_ALL, false)
        set(value) = prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_ALL, value).apply()

    var primePushTopicoVideos: Boolean
        get() = prefs.getBoolean(KEY_INSCRITO_TOPICOS_VIDEOS, false)
        set(value) = prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_VIDEOS, value).apply()

    var primePushTopicoEventos: Boolean
        get() = prefs.getBoolean(KEY_INSCRITO_TOPICOS_EVENTOS, false)
        set(value) = prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_EVENTOS, value).apply()

    var primePushTopicoNoticias: Boolean
        get() = prefs.getBoolean(KEY_INSCRITO_TOPICOS_NOTICIAS, false)
        set(value) = prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_NOTICIAS, value).apply()

    var primePushTopicoEmail: Boolean
        get() = prefs.getBoolean(KEY_INSCRITO_TOPICOS_EMAIL, false)
        set(value) = prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_EMAIL, value).apply()

    /**
     * Returns an empty string when no address has been stored.
     */
    var primePushEmailToUnsubscribe: String
        get() = prefs.getString(KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE, "")
        set(value) = prefs.edit().putString(KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE, value).apply()

    /**
     * Null by default; writing null removes the key.
     */
    var androidDeviceUUID : String?
        get() = prefs.getString(KEY_DEVICE_UUID, null)
        set(value) = prefs.edit().putString(KEY_DEVICE_UUID, value).apply()

    var carteirinha : Carteirinha?
        get() {
            val data = prefs.getString(KEY_CARTEIRINHA, "") ?: ""
            // data is never null here, so isNotEmpty performs the same test as the other object
            // getters.
            return if (data.isNotEmpty()) ObjectMapper().registerKotlinModule().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(data, Carteirinha::class.java) else null
        }
        set(value) {
            if (value != null) {
                prefs.edit().putString(KEY_CARTEIRINHA, ObjectMapper().registerKotlinModule().writeValueAsString(value)).apply()
            } else {
                prefs.edit().remove(KEY_CARTEIRINHA).apply()
            }
        }

    var usuarios : List<Usuario>?
        get() {
            val gson = Gson()
            val json = prefs.getString(KEY_LISTA_USUARIOS, "") ?: ""
            return if (json.isNotEmpty()) {
                // The anonymous TypeToken subclass keeps the ArrayList<Usuario> element type at
                // runtime; without it Gson would return generic maps instead of Usuario objects.
                val type = object : TypeToken<ArrayList<Usuario>>() {}.type
                gson.fromJson(json, type) } else null
        }
        set(usuarios)  {
            val editor = prefs.edit()
            val gson = Gson()

            // A null list is written as the text null, which the getter's fromJson turns back into
            // null.
            val json = gson.toJson(usuarios)

            editor.putString(KEY_LISTA_USUARIOS, json)
            editor.apply()
        }

    var velaAcesa: Boolean
        get() = prefs.getBoolean(KEY_VELA_ACESA, false)
        set(value) = prefs.edit().putBoolean(KEY_VELA_ACESA, value).apply()


    var carteirinhaMembro: Boolean
        get() = prefs.getBoolean(KEY_MOD_CARTEIRINHA_MEMBRO, false)
        set(value) = prefs.edit().putBoolean(KEY_MOD_CARTEIRINHA_MEMBRO, value).apply()

    var celulas : List<Celula>?
        get() {
            val gson = Gson()
            val json = prefs.getString(KEY_LISTA_CELULAS, "") ?: ""
            // Same Gson round trip as usuarios, but under its own key and with Celula elements.
            return if (json.isNotEmpty()) {
                val type = object : TypeToken<ArrayList<Celula>>() {}.type
                gson.fromJson(json, type) } else null
        }
        set(celulas)  {
            val editor = prefs.edit()
            val gson = Gson()

            val json = gson.toJson(celulas)

            editor.putString(KEY_LISTA_CELULAS, json)
            editor.apply()
        }



}
