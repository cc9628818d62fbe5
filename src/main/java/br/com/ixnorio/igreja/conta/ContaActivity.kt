/*
 * Builds the account screen by wiring each menu row to the screen it opens and hiding rows that
 * the app settings or the current user do not qualify for. Row visibility is decided once in
 * onCreate from prefs and the eventos extra. onResume refreshes the user header, the notifications
 * and the incomplete-profile badge each time the screen returns. prefs is lateinit, so it is
 * assigned right after setContentView, before any handler can read it.
 */
package br.com.ixnorio.igreja.conta

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import br.com.ixnorio.igreja.carteirinha.LoginCarteirinhaActivity
import br.com.ixnorio.igreja.carteirinhamembro.CarteirinhaMembroActivity
import br.com.ixnorio.igreja.eventos.InscricoesActivity
import br.com.ixnorio.igreja.notificacao.NotificacoesActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jackandphantom.blurimage.BlurImage

import kotlinx.android.synthetic.main.activity_conta.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class ContaActivity : BaseActivity(), AnkoLogger {

    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conta)
        prefs = Prefs(this)

        initDarkToolbar(toolbar, getString(R.string.conta_titulo))

        // Only an explicit false in the launching intent hides the events row; a missing extra
        // counts as true.
        val eventos = if (intent.hasExtra("eventos")) {
            intent.getBooleanExtra("eventos", true)
        } else {
            true
        }

        btnDadosCadastrais.setOnClickListener {
            startActivity<CadastroActivity>()
        }

        /*Seção Carteirinha*/
        btnCarteirinha.setOnClickListener(BtnCarteirinhaClickListener(this))
        // The legacy card is the church's card when it has no member-card module below.
        if (prefs.carteirinhaMembro) {
            dividerCarteirinha.visibility = View.GONE
            btnCarteirinha.visibility = View.GONE
        }
        /*Fim seção Carteirinha*/

        /*Seção carteirinha de membros*/
        var exibirCarteirinhaMembros = false
        // The member-card row shows only when the feature is on and the user's
        // flagAtivarCarteirinha is true; a null user or flag counts as false. With the check
        // above, both card rows are never visible together: the feature on hides the first row,
        // and the feature on with the flag false hides both.
        if (prefs.carteirinhaMembro) {
            // Recebe se usuário tem permissão p ver carteirinha
            exibirCarteirinhaMembros = usuarioViewModel.usuario?.flagAtivarCarteirinha == true
            if (exibirCarteirinhaMembros) {
                btnCarteirinhaMembro.setOnClickListener { btnCarteirinhaMembroClicked() }
            }
        }
        if (!exibirCarteirinhaMembros) {
            dividerCarteirinhaMembro.visibility = View.GONE
            btnCarteirinhaMembro.visibility = View.GONE
        }
        /*Fim Seção carteirinha de membros*/

        if (eventos) {
            btnInscricoes.setOnClickListener {
                startActivity<InscricoesActivity>()
            }
        } else {
            btnInscricoes.visibility = View.GONE
            dividerEventos.visibility = View.GONE
        }

        btnNotificacoes.setOnClickListener {
            startActivity<NotificacoesActivity>()
        }

        btnConfiguracoes.setOnClickListener {
            startActivity<ConfiguracoesActivity>()
        }

        btnSair.setOnClickListener {
            // The email is read before logout() and kept in prefs, so the value outlasts the
            // session; with no user an empty string is stored.
            val email: String = usuarioViewModel.usuario?.email ?: ""
            prefs.primePushEmailToUnsubscribe = email
            usuarioViewModel.logout()
            sendPrimePush()
            finish()
        }

        btnEditarPerfil.setOnClickListener {
            startActivity<CadastroActivity>()
        }


        // checarCadastroCompleto runs again in onResume, which Android calls after onCreate.
        sendPrimePush()
        checarCadastroCompleto()
        checaNotificacaoNova { existeNovaNotificacao -> icNovaNotificacao.visibility = if (existeNovaNotificacao) View.VISIBLE else View.GONE }
    }

    private fun checarCadastroCompleto() {

        // Reads the user from a new Prefs instance, not the prefs field. A null user makes the
        // first test true, so the badge shows, as it does when any of nome, sobrenome, enderecos
        // or ocupacao is null.
        val user = Prefs(this).usuario

        if (user?.nome == null || user.sobrenome == null || user.enderecos == null || user.ocupacao == null) {
            // Drawable alpha runs 0–255, so this dims only the badge background.
            icNovaNotificacaoCadastro.background.alpha = 51
            icNovaNotificacaoCadastro.visibility = View.VISIBLE
        } else {
            icNovaNotificacaoCadastro.visibility = View.GONE
        }

    }

    private fun setInfoUsuario(usuario: Usuario?) {
        if (usuario != null) {
            nome.text = usuario.nome

            // The same image loads twice: circle-cropped with a placeholder for the avatar, and as
            // a raw Bitmap that BlurImage blurs asynchronously into the backdrop.
            Glide.with(this)
                .load(usuario.imageName)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_perfil))
                .into(fotoUsuario)

            Glide.with(this)
                .asBitmap()
                .load(usuario.imageName)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        info { "imagem resource ready" }
                        BlurImage.with(applicationContext)
                                .load(resource).intensity(6f).Async(true)
                                .into(fotoUsuarioBlur)
                    }
                })

        } else {
            Toast.makeText(this, R.string.conta_erro, Toast.LENGTH_SHORT).show()
        }

        usuarioViewModel.getUser { _: Usuario?, _: String? -> }
    }

    /**
     * Internal so BtnCarteirinhaClickListener can call it. A card saved in prefs opens directly as
     * the carteirinha extra; otherwise the card login screen opens.
     */
    internal fun btnCarteirinhaClicked() {
        if (prefs.carteirinha != null) {
            startActivity<CarteirinhaActivity>("carteirinha" to prefs.carteirinha)
        } else {
            startActivity<LoginCarteirinhaActivity>()
        }
    }

    /**
     * Runs on every return to the screen, so the header shows whichever user usuarioViewModel
     * holds at that moment.
     */
    override fun onResume() {
        super.onResume()
        setInfoUsuario(usuarioViewModel.usuario)
        carregaNotificacoes()
        checarCadastroCompleto()
    }

    private fun btnCarteirinhaMembroClicked() {
        startActivity<CarteirinhaMembroActivity>()
    }
}
