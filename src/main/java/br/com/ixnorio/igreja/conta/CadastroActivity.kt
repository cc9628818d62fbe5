/*
 * Runs one form for two jobs: it signs up a new account when usuarioViewModel holds no user, and
 * edits the current user's profile when it does. onCreate shows or hides the extra fields for the
 * chosen mode, fills them through getUsuario, and sends the button tap to confirmarClicked
 * (sign-up) or atualizarClicked (update); both validate the input before calling the view model.
 * The photo path runs from a permission check, through a camera or gallery pick and
 * onActivityResult, to a downscaled JPEG kept in photoFile, which either submit sends along. The
 * children and address lists are rebuilt from the view model's user in atualizaLista, which runs
 * on every resume, and each row opens a bottom sheet to edit or delete it.
 */
package br.com.ixnorio.igreja.conta

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.congregacao.Congregacao
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.getNumeroFormatado
import br.com.ixnorio.igreja.utils.initToolbar
import br.com.ixnorio.igreja.utils.isEmail

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_cadastro.*

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class CadastroActivity : BaseActivity() {

    /**
     * Set from the user's saved congregation in getUsuario. Both submit methods read it, and a
     * member must have one whenever congregacoes holds a non-empty list.
     */
    internal var congregacaoEscolhida: Congregacao? = null
    /**
     * Stays null until a load is requested. The type listener uses null to mean "not fetched yet"
     * and fetches it, so the congregation field only appears for a non-empty list.
     */
    internal var congregacoes: List<Congregacao>? = null

    /**
     * Holds the content Uri that the camera writes into. The camera result carries no image data,
     * so onCameraResult reads the picture back from this field.
     */
    private var mCameraUri: Uri? = null
    /**
     * The compressed photo to upload. It stays null until a pick succeeds, and a failed
     * compression sets it back to null.
     */
    private var photoFile: File? = null
    /**
     * Both flags default to true and only take their resource values in initChecks.
     * confirmarClicked requires a user type only while opcaoMembro is true.
     */
    private var opcaoMembro = true
    private var opcaoContato = true
    /**
     * Lazy, so the resources are read on first use in initChecks and not during construction.
     */
    private val opcaoComunicado by lazy { resources.getBoolean(R.bool.cadastro_opcao_comunicado) }
    private val mostrarAgente by lazy { resources.getBoolean(R.bool.mostrarAgentePastoral) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro)

        initToolbar(toolbar, getString(R.string.cadastro_titulo))

        // Without a user this is sign-up, so the profile-only fields are hidden. With a user they
        // are shown, and getUsuario may hide some of them again.
        if (usuarioViewModel.usuario == null) {
            desabilitaCamposExtras()
        } else {
            habilitaCamposExtras()
        }

        closeKeyboard()

        foto.setOnClickListener {
            fotoClicked()
        }

        btnConfirmar.setOnClickListener {
            // When no number comes back from telefone, an empty string is sent in its place.
            val phoneNumber = telefone.phoneNumber

            if (usuarioViewModel.usuario == null) {
                confirmarClicked(nome.text.toString(),
                    sobrenome.text.toString(),
                    email.text.toString(),
                    phoneNumber?.getNumeroFormatado() ?: "",
                    nascimento.text.toString(),
                    senha.text.toString(),
                    confirmarSenha.text.toString())
            } else {
                atualizarClicked(nome.text.toString(),
                    sobrenome.text.toString(),
                    phoneNumber?.getNumeroFormatado() ?: "",
                    nascimento.text.toString(),
                    casamento.text.toString(),
                    qntFilhos.text.toString())
            }
        }

        nascimento.addTextChangedListener(Mask("##/##/####", nascimento))
        casamento.addTextChangedListener(Mask("##/##/####", casamento))

        info("pais igreja setEmptyDefault ${infoIgreja?.pais}")

        telefone.setEmptyDefault(infoIgreja?.pais)
        getUsuario()

        // Choosing member loads the congregations the first time. After that it shows the picker
        // only if the loaded list has entries. Any other type hides the picker.
        radioGroupTipo.setOnCheckedChangeListener { radioGroup, checkedId ->
            if (checkedId == R.id.tipo_membro) {
                if (congregacoes == null) {
                    getCongregacoes()
                } else if (congregacoes != null && !congregacoes!!.isEmpty()) {
                    congregacaoLayout.visibility = View.VISIBLE
                }
            } else {
                congregacaoLayout.visibility = View.GONE
            }
        }

        //Abre a tela para adicionar filhos
        btnAddFilhos.setOnClickListener {
            startActivity<CadastroFilhosActivity>()
        }
        //Abre a tela para adicionar endereço
        btnAddEndereco.setOnClickListener {
            startActivity<CadastroEnderecoActivity>()
        }

        // atualizaLista also runs from onResume, so on first start the lists are built twice.
        atualizaLista()

        // Runs last so the resource flags can hide views that the mode setup above had made
        // visible.
        initChecks()
    }

    private fun initChecks() {
        opcaoContato = resources.getBoolean(R.bool.cadastro_opcao_contato)
        opcaoMembro = resources.getBoolean(R.bool.cadastro_opcao_membro)

        if (!opcaoComunicado) {
            programcaoIgreja.visibility = View.GONE
        }

        if (!opcaoContato) {
            visitaMembroSim.visibility = View.GONE
        }

        // With the type group hidden, sign-up skips the type check and sends an empty type.
        if (!opcaoMembro) {
            radioGroupTipo.visibility = View.GONE
        }
        
        if (mostrarAgente) {
            tipo_agente.visibility = View.VISIBLE
        }
    }

    /**
     * Hides every profile-only field, including the marriage date and the children list.
     */
    private fun desabilitaCamposExtras() {
        Log.v("camposextras", "entrou desabilita")
        radioGroupSexo.visibility = View.GONE
        estadoCivilLayout.visibility = View.GONE
        ocupacaoLayout.visibility = View.GONE
        casamento.visibility = View.GONE
        casamento_layout.visibility = View.GONE
        visitaMembroSim.visibility = View.GONE
        programcaoIgreja.visibility = View.GONE
        qntFilhosLayout.visibility = View.GONE
        btnAddFilhos.visibility = View.GONE
        btnAddFilhosLabel.visibility = View.GONE
        btnAddEndereco.visibility = View.GONE
        btnAddEnderecoLabel.visibility = View.GONE
        listaFilhos.visibility = View.GONE
    }

    /**
     * Shows the profile-only fields but not the marriage date or the add-children button.
     * getUsuario and configuraSpinnerQtdeFilhos decide those. It also hides password confirmation,
     * because an update does not change the password.
     */
    private fun habilitaCamposExtras() {
        Log.v("camposextras", "entrou habilita")
        radioGroupSexo.visibility = View.VISIBLE
        estadoCivilLayout.visibility = View.VISIBLE
        ocupacaoLayout.visibility = View.VISIBLE
        visitaMembroSim.visibility = View.VISIBLE
        programcaoIgreja.visibility = View.VISIBLE
        qntFilhosLayout.visibility = View.VISIBLE
        btnAddEndereco.visibility = View.VISIBLE
        btnAddEnderecoLabel.visibility = View.VISIBLE
        confirmarSenhaLayout.visibility = View.GONE
        confirmarSenha.visibility = View.GONE
    }


    /**
     * Returns at once in sign-up mode. Otherwise it fills every field from the stored user and
     * locks the fields an update cannot change: the email, the password and the user type.
     */
    private fun getUsuario() {

        val usuario = usuarioViewModel.usuario ?: return

        initToolbar(toolbar, getString(R.string.conta_atualizar_titulo))

        usuario.imageName?.let {
            Glide.with(this)
                    .load(it)
                    .apply(RequestOptions.circleCropTransform())
                    .into(foto)
        }

        nome.setText(usuario.nome)

        sobrenome.setText(usuario.sobrenome)

        email.setText(usuario.email)
        email.isEnabled = false
        senha.visibility = View.GONE

        qntFilhos.setText(usuario.qtdeFilhos.toString())

        getEstadoCivil(usuario.estadoCivil)

        getOcupacao(usuario.ocupacao)

        configuraSpinnerQtdeFilhos(usuario.qtdeFilhos)

        // A non-numeric country code becomes 0, which yields an empty region below.
        val codigoDiscagem = usuario.phoneCountryCode.toIntOrNull() ?: 0

        // A stored number made of exactly two space-separated parts gets the country code put
        // between them. For example, "X Y" with code "55" becomes "X55Y". Any other shape falls
        // back to usuario.phoneNumber.
        val partesTelefone = usuario.telefone?.split(" ")
        if (partesTelefone != null && partesTelefone.size == 2) {
            // libphonenumber maps the calling code to a region, so 55 gives "BR".
            telefone.setNumberCodeCountry(partesTelefone[0] + usuario.phoneCountryCode + partesTelefone[1], if (codigoDiscagem != 0) PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(codigoDiscagem) else "")
        } else {
            telefone.setNumberCodeCountry(usuario.phoneNumber, if (codigoDiscagem != 0) PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(codigoDiscagem) else "")
        }

        try {
            // Dates are shown in the device's zone, where they are read and saved. A null date
            // throws here and skips the remaining lines, so a missing birth date also leaves the
            // marriage field empty.
            val formatter = SimpleDateFormat("dd/MM/yyyy")
            formatter.timeZone = TimeZone.getDefault()
            nascimento.setText(formatter.format(usuario.dataNascimento))
            casamento.setText(formatter.format(usuario.dataAniversarioCasamento))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Only the exact strings "Membro" and "Visitante" check a button. A member also triggers
        // the congregation load, so the picker can appear.
        if (usuario.tipo == "Membro") {
            radioGroupTipo.check(R.id.tipo_membro)
            getCongregacoes()
        } else if (usuario.tipo == "Visitante") {
            radioGroupTipo.check(R.id.tipo_visitante)
        }
        // The type cannot change during an update.
        tipo_membro.isEnabled = false
        tipo_visitante.isEnabled = false


        if (usuario.congregacao != null) {
            congregacao.setText(usuario.congregacao?.nome)
            congregacaoEscolhida = usuario.congregacao
        }

        if (usuario.sexo == "M" || usuario.sexo == "m") {
            radioGroupSexo.check(R.id.membro_masculino)
        } else if (usuario.sexo == "F" || usuario.sexo == "f") {
            radioGroupSexo.check(R.id.membro_feminino)
        }

        // A null flag leaves the checkbox in its layout default.
        if (usuario.flagReceberVisita == true) {
            visitaMembroSim.isChecked = true
        } else if (usuario.flagReceberVisita == false) {
            visitaMembroSim.isChecked = false
        }

        if (usuario.flagReceberProgramacaoIgreja == true) {
            programcaoIgreja.isChecked = true
        } else if (usuario.flagReceberProgramacaoIgreja == false) {
            programcaoIgreja.isChecked = false
        }

        setupRecycler(usuario.criancas)

        btnConfirmar.text = getString(R.string.cadastro_atualizar_btn)

        // Once the user has any address, adding another from this screen is hidden.
        if (usuario.enderecos?.isEmpty() == false) {
            btnAddEndereco.visibility = View.GONE
        }

        // The marriage field shows only when the marital status's string form is exactly
        // "Casado(a)".
        if (usuario.estadoCivil.toString() == "Casado(a)") {
            casamento.visibility = View.VISIBLE
            casamento_layout.visibility = View.VISIBLE
        } else {
            casamento.visibility = View.GONE
            casamento_layout.visibility = View.GONE
        }
    }

    /**
     * Cadastro de um novo usuário
     */
    private fun confirmarClicked(nome: String, sobrenome: String, email: String, telefone: String,
                                 nascimento: String, senha: String, confirmarSenha: String) {
        // Checks run in a fixed order and stop at the first failure with a toast or alert: name,
        // surname, email format, password, confirmation, match, type, then congregation.
        info("telefone ${telefone}")

        val formato = SimpleDateFormat("dd/MM/yyyy")

        // An empty or malformed date is not a validation error. It is sent as a null birth date.
        var nascimentoDate: Date? = null
        try {
            nascimentoDate = formato.parse(nascimento)
        } catch (e: Exception) {
        }

        if (nome.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_nome_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (sobrenome.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_sobrenome_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (!email.isEmail()) {
            Toast.makeText(this, R.string.cadastro_email_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (senha.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_senha_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (confirmarSenha.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_senha_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (confirmarSenha != senha) {
            alert(R.string.cadastro_senha_verification, init = ConfirmarClickedPositive).show()
            return
        }

        // -1 means no radio button is checked. The type is required only while the type group is
        // enabled by opcaoMembro.
        if (radioGroupTipo.getCheckedRadioButtonId() == -1 && opcaoMembro) {
            Toast.makeText(this, R.string.cadastro_tipousuario_empty, Toast.LENGTH_SHORT).show()
            return
        }

        // A member must pick a congregation only when congregations were loaded and the list is
        // not empty. If the list is still null or empty, no choice is needed.
        if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_membro) {
            if (congregacoes != null && !congregacoes!!.isEmpty() && congregacaoEscolhida == null) {
                Toast.makeText(this, getString(R.string.cadastro_congregacao_empty, termoCongregacao), Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Maps the checked button to the stored type name. With nothing checked, which is allowed
        // only when opcaoMembro is false, the type is an empty string.
        val tipo = if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_membro) {
            "Membro"
        } else if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_visitante) {
            "Visitante"
        } else if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_agente) {
            "Agente Pastoral"
        } else {
            ""
        }

        // The progress dialog is handed to ConfirmarClickedResult together with the activity.
        val dialog = indeterminateProgressDialog(R.string.aguarde, init = ConfirmarClickedDialogSetup)

        usuarioViewModel.cadastrarUsuario(
            usuario = Usuario(nome = nome, sobrenome = sobrenome, email = email, telefone = telefone, tipo = tipo, flagAtivo = true, dataNascimento = nascimentoDate, senha = senha, congregacao = congregacaoEscolhida),
            imageFile = photoFile,
            callback = ConfirmarClickedResult(this, dialog))
    }

    private fun getCongregacoes() {
        usuarioViewModel.getCongregacoes(CongregacoesLoadedHandler(this))
    }

    /**
     * Atualizar um usuário já cadastrado
     */
    private fun atualizarClicked(nome: String, sobrenome: String, telefone: String, nascimento: String, casamento: String, qtdFilhos: String) {
        // Re-applies the extra fields' visible state before validating, which also hides password
        // confirmation again.
        habilitaCamposExtras()

        val formato = SimpleDateFormat("dd/MM/yyyy")

        var nascimentoDate: Date? = null

        try {
            nascimentoDate = formato.parse(nascimento)
        } catch (e: Exception) {
        }
        // The marriage date is parsed on its own, so an unparseable marriage date does not stop
        // the birth date from being sent.
        var casamentoDate: Date? = null

        try {
            casamentoDate = formato.parse(casamento)
        } catch (e: Exception) {
        }

        if (nome.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_nome_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (sobrenome.isEmpty()) {
            Toast.makeText(this, R.string.cadastro_sobrenome_empty, Toast.LENGTH_SHORT).show()
            return
        }

        // Unlike sign-up, an update always requires a checked type.
        if (radioGroupTipo.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.cadastro_tipousuario_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_membro) {
            if (congregacoes != null && !congregacoes!!.isEmpty() && this.congregacaoEscolhida == null) {
                Toast.makeText(this, getString(R.string.cadastro_congregacao_empty, termoCongregacao), Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Any type other than member, including agent, is sent as "Visitante".
        val tipo = if (radioGroupTipo.getCheckedRadioButtonId() == R.id.tipo_membro) {
            "Membro"
        } else {
            "Visitante"
        }

        // Anything but the masculine button, including nothing checked, is sent as "F".
        val sexo = if (radioGroupSexo.getCheckedRadioButtonId() == R.id.membro_masculino) {
            "M"
        } else {
            "F"
        }

        // Both checkboxes are sent as "1" or "0" strings.
        val visitaMembro = if (visitaMembroSim.isChecked) {
            "1"
        } else {
            "0"
        }

        val programacao = if (programcaoIgreja.isChecked) {
            "1"
        } else {
            "0"
        }

        val estadoCivil = this.estadoCivilEscolhido
        val ocupacao = this.ocupacaoEscolhida
        // The spinner's placeholder text in either language means no count was chosen, so it is
        // sent as null. Any other text is parsed as an integer.
        val qtdFilhosInt = if (qtdFilhos == "QUANTIDADE DE FILHOS" || qtdFilhos == "NUMBER OF CHILDREN") {
            null
        } else {
            qtdFilhos.toInt()
        }

        val dialog = indeterminateProgressDialog(R.string.aguarde, init = AtualizarClickedDialogSetup)

        // The marital status and occupation are the ids picked in their dialogs, or "" if none was
        // picked. photoFile is null when the photo was not changed.
        usuarioViewModel.updateUser(nome, sobrenome, tipo, telefone, nascimentoDate, sexo, casamentoDate, visitaMembro, programacao, qtdFilhosInt, estadoCivil, ocupacao,
                this.congregacaoEscolhida?.id, photoFile) { sucesso ->
            dialog.dismiss()

            // The dialog is dismissed before either outcome. On success the screen closes, and on
            // failure it stays open for another try.
            if (sucesso) {
                Toast.makeText(this, R.string.cadastro_atualizar_sucesso, Toast.LENGTH_SHORT).show()

                finish()
            } else {
                Toast.makeText(this, R.string.cadastro_atualizar_erro, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /* FOTO */

    val CAMERA_REQUEST = 109
    /**
     * These request codes route the results in onActivityResult and onRequestPermissionsResult.
     * They only need to differ from one another.
     */
    val GALERIA_REQUEST = 148
    val PERMISSIONS_REQUEST = 454

    /**
     * RESULT_OK means the camera wrote the picture to mCameraUri, so that Uri is compressed.
     */
    private fun onCameraResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            mCameraUri?.let {
                resizeImage(it)
            }
        }
    }

    /**
     * A gallery pick returns the chosen image's Uri in the intent data. A cancel or a missing Uri
     * does nothing.
     */
    private fun onGalleryResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let {
                resizeImage(it)
            }
        }
    }

    /**
     * The target file is created before the camera starts. If it cannot be created, nothing is
     * launched.
     */
    fun escolherFotoCamera() {
        val file = createImageFile()
        if (file != null) {
            // FileProvider gives the camera app a content Uri for a file inside this app's own
            // storage.
            mCameraUri = FileProvider.getUriForFile(this, "br.com.ixnorio.guara.fileprovider", file)

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, CAMERA_REQUEST)
        }
    }

    fun escolherFotoGaleria() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GALERIA_REQUEST)
    }

    /**
     * Only the two photo request codes are handled here. Any other code goes only to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST) {
            onCameraResult(resultCode)
        } else if (requestCode == GALERIA_REQUEST) {
            onGalleryResult(resultCode, data)
        }
    }

    /**
     * Both the camera and storage permissions must already be granted to show the choice.
     * Otherwise both are requested, and the answer arrives in onRequestPermissionsResult.
     */
    private fun fotoClicked() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            escolherFoto()
        } else {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSIONS_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Exactly two results, both granted, are required. A partial grant or an interrupted
        // request with no results shows the explanation alert.
        if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            escolherFoto()
        } else {
            alert(R.string.foto_permissao, init = PermissionResultAlert).show()
        }
    }

    /**
     * EscolherFotoOpcoes receives the activity to build the photo-source choice.
     */
    private fun escolherFoto() {
        alert(EscolherFotoOpcoes(this)).show()
    }

    /**
     * Each successful pick replaces photoFile with a new compressed file.
     */
    private fun resizeImage(imageUri: Uri) {
        try {
            photoFile = createCompressedImage(imageUri)
            updatePhoto()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A null photoFile means compression failed, so the user gets an error toast and the preview
     * stays as it was.
     */
    private fun updatePhoto() {
        try {

            if (photoFile != null) {
                Glide.with(this)
                        .load(photoFile)
                        .apply(RequestOptions.circleCropTransform())
                        .into(foto)
            } else {
                Toast.makeText(this, R.string.foto_escolha_erro, Toast.LENGTH_SHORT).show()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The timestamp prefix gives a readable name, and createTempFile adds a unique suffix. Any
     * error returns null, so the camera is not started.
     */
    private fun createImageFile(): File? {
        return try {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val filename = "_JPEG_" + timeStamp + "_"
            File.createTempFile(
                    filename,  /* prefix */
                    ".jpg", /* suffix */
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
            )
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Returns a JPEG whose longer side is at most 1200 px and that keeps the aspect ratio. It
     * returns null on any error, including a stream that cannot be opened, because the !! throws
     * inside the try.
     */
    private fun createCompressedImage(imageUri: Uri): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val filename = "_JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        info("createCompressedImageGallery: ${imageUri.path}")
        try {
            val out = File.createTempFile(filename, ".jpg", storageDir)

            //Descobrindo qual a escala da imagem (vai servir para carregar uma versao menor no bitmap)
            val options = BitmapFactory.Options()
            // The first pass only reads the image size into options, without loading pixels.
            options.inJustDecodeBounds = true
            // The stream is opened twice because the bounds pass consumes the first one.
            val boundsInput = contentResolver.openInputStream(imageUri)!!
            BitmapFactory.decodeStream(boundsInput, null, options)
            boundsInput.close()

            // Target size, for example: 4000x3000 gives 1200x900 and 3000x4000 gives 900x1200. A
            // square 2000x2000 takes the else branch and gives 1200x1200. An 800x600 image keeps
            // its own size.
            val reqMaxSize = 1200

            var reqWidth = reqMaxSize
            var reqHeight = reqMaxSize

            if (options.outWidth > reqMaxSize || options.outHeight > reqMaxSize) {
                if (options.outWidth > options.outHeight) {
                    // Integer math, so 1200*1000/3000 gives 400 exactly, and other ratios round
                    // down.
                    reqHeight = reqMaxSize * options.outHeight / options.outWidth
                } else {
                    reqWidth = reqMaxSize * options.outWidth / options.outHeight
                }
            } else {
                reqWidth = options.outWidth
                reqHeight = options.outHeight
            }

            // A power-of-two subsample loads a smaller bitmap first. 4000x3000 with a 1200x900
            // target decodes at 2000x1500.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false

            info("resizeImageFileGallery: sample size " + options.inSampleSize + " / outwidht " + reqWidth + " outHeight" + reqHeight + " / inWidth " + options.outWidth + " inHeight " + options.outHeight)
            // Agora sim efetivamente faz o resize da foto
            val input = contentResolver.openInputStream(imageUri)!!
            // The second pass decodes real pixels at the reduced sample size.
            var bmp: Bitmap? = BitmapFactory.decodeStream(input, null, options)
            input.close()

            //comprime a foto
            if (bmp != null) {
                // Scales to exactly the target size, with filtering off.
                bmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, false)
            }

            if (bmp != null) {
                // Overwrites the temp file with JPEG at quality 90.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, FileOutputStream(out, false))
            }

            return out
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Returns 1 when the image already fits. Otherwise it doubles while both halved sides, divided
     * by the sample, still reach the target.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                // For 4000x3000 with a 1200x900 target: the halves are 2000x1500. With sample 1,
                // 1500 >= 900 and 2000 >= 1200, so it doubles to 2. With sample 2, 750 < 900, so
                // the loop stops at 2.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * The chosen marital status id. It stays "" until a choice is made, and an update sends it as
     * is.
     */
    internal var estadoCivilEscolhido = ""
    private fun getEstadoCivil(selecionado: ObjetoSpinner?) {
        usuarioViewModel.getEstadoCivil(EstadoCivilLoadedHandler(this, selecionado))
    }

    /**
     * Set by OcupacaoCallback, either from the saved occupation or from a pick in its dialog.
     */
    internal var ocupacaoEscolhida = ""
    private fun getOcupacao(selecionado: ObjetoSpinner?) {

        usuarioViewModel.getOcupacao(OcupacaoCallback(selecionado))

    }

    /**
     * The same ShowOpcoes instance is handed to the focus listener, the layout click listener and
     * the field click listener.
     */
    private fun configuraSpinnerQtdeFilhos(selecionado: Int?) {

        val usuario = usuarioViewModel.usuario

        val showOpcoes = ShowOpcoes(this, usuario)

        qntFilhos.onFocusChangeListener = SpinnerFocusListener(showOpcoes)
        qntFilhosLayout.setOnClickListener(SpinnerClickListener(showOpcoes))
        qntFilhos.setOnClickListener(SpinnerFieldClickListener(showOpcoes))

        if (selecionado != null) {
            qntFilhos.setText(selecionado.toString())
            // Called from getUsuario with the user's own count, so this comparison is false there
            // and the add-children button stays hidden. The button only appears for a count above
            // the stored one.
            if (selecionado > (usuario?.qtdeFilhos ?: 0)) {
                btnAddFilhos.visibility = View.VISIBLE
                btnAddFilhosLabel.visibility = View.VISIBLE
                listaFilhos.visibility = View.VISIBLE
            } else {
                btnAddFilhos.visibility = View.GONE
                btnAddFilhosLabel.visibility = View.GONE
            }
        } else {
            btnAddFilhos.visibility = View.GONE
            btnAddFilhosLabel.visibility = View.GONE
        }
    }

    //Método para popular a lista de filhos
    private fun setupRecycler(criancas: List<FilhoUsuario>?) {
        // A null list leaves the RecyclerView with whatever adapter it had.
        if (criancas != null) {
            listaFilhos.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            listaFilhos.adapter = FilhosAdapter(this, criancas) { filho ->
                if (filho != null) opcoesClickedFilho(filho)
            }
        }
    }

    //Popula a lista de endereços
    private fun setupRecyclerEndereco(enderecos: List<EnderecoUsuario>?) {
        System.out.println("entrou no setup" + enderecos)
        // A null list leaves the address RecyclerView as it was.
        if (enderecos != null) {
            listaEnderecos.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            listaEnderecos.adapter = EnderecoAdapter(this, enderecos) { endereco ->
                if (endereco != null) opcoesClickedEndereco(endereco)
            }
        }
    }

    //Método para atualizar automaticamente a lista de filhos/endereços ao adicionar
    fun atualizaLista()
    {
        // Rebuilds both lists from the view model's current user, and does nothing in sign-up
        // mode.
        info("atualizaLista")

        val usuario = usuarioViewModel.usuario
        if (usuario != null) {
            val dialog = indeterminateProgressDialog(R.string.aguarde, init = AtualizaListaDialogSetup)

            dialog.dismiss()

            setupRecycler(usuario.criancas)

            setupRecyclerEndereco(usuario.enderecos)

            // The children list becomes visible for any non-null list, even an empty one. Only
            // FilhoDeleteListener hides it again.
            val qtdCriancas = usuarioViewModel.usuario?.criancas?.size
            if(qtdCriancas != null){
                listaFilhos.visibility = View.VISIBLE
            }
            // This only ever hides the add-address button, so EnderecoDeleteListener shows it
            // again itself when the last address is removed.
            val qtdEndereco = usuarioViewModel.usuario?.enderecos?.size
            if(qtdEndereco != null && qtdEndereco != 0){
                btnAddEndereco.visibility = View.GONE
                listaEnderecos.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returning from the child or address screens lands here, so their changes appear without a
     * manual refresh.
     */
    override fun onResume() {
        super.onResume()
        atualizaLista()
    }

    //pega a opção de click da lista dos filhos
    private fun opcoesClickedFilho(filho: FilhoUsuario)
    {
        // One bottom sheet with cancel, delete and edit buttons, reusing the dialog_opcoes_plano
        // layout.
        val dialogOpcoes = BottomSheetDialog(this)
        val layout = layoutInflater.inflate(R.layout.dialog_opcoes_plano, null)

        layout.findViewById<Button>(R.id.btnCancelar).setOnClickListener(FilhoDismissListener(dialogOpcoes))
        layout.findViewById<Button>(R.id.btnExcluir).setOnClickListener(FilhoDeleteListener(filho, dialogOpcoes))
        // Opens the child screen with the child under the "crianca" extra. The list refreshes in
        // onResume when that screen returns.
        layout.findViewById<Button>(R.id.btnEditar).setOnClickListener {
            startActivity<CadastroFilhosActivity>("crianca" to filho)
            dialogOpcoes.dismiss()
        }

        dialogOpcoes.setContentView(layout)
        dialogOpcoes.show()
    }
    //Método para editar e deletar enderecos
    private fun opcoesClickedEndereco(enderecoUsuario: EnderecoUsuario) {
        // Same sheet as for children. Edit passes the address under the "endereco" extra.
        val dialogOpcoes = BottomSheetDialog(this)
        val layout = layoutInflater.inflate(R.layout.dialog_opcoes_plano, null)

        layout.findViewById<Button>(R.id.btnCancelar).setOnClickListener(EnderecoDismissListener(dialogOpcoes))
        layout.findViewById<Button>(R.id.btnExcluir).setOnClickListener(EnderecoDeleteListener(enderecoUsuario, dialogOpcoes))
        layout.findViewById<Button>(R.id.btnEditar).setOnClickListener {
            startActivity<CadastroEnderecoActivity>("endereco" to enderecoUsuario)
            dialogOpcoes.dismiss()
        }

        dialogOpcoes.setContentView(layout)
        dialogOpcoes.show()
    }

    /**
     * Receives the loaded occupations. A null list wires nothing, so the occupation field then has
     * no picker.
     */
    inner class OcupacaoCallback(private val selecionado: ObjetoSpinner?) : (List<ObjetoSpinner>?) -> Unit {

        override fun invoke(ocupacoes: List<ObjetoSpinner>?) {
            ocupacoes?.let { ocupacoes ->
                val seleciona: () -> Unit = {
                    alert {
                        // Picking an item shows its description in the field and stores its id for
                        // the update.
                        items(ocupacoes) { dialog, ocupacao, which ->
                            findViewById<TextInputEditText>(R.id.ocupacao).setText(ocupacao.descricao)
                            ocupacaoEscolhida = ocupacao.id
                            closeKeyboard()
                        }
                        onCancelled {
                            closeKeyboard()
                        }
                    }.show()
                }

                // The field's focus listener, the layout's click listener and the field's click
                // listener all receive the same picker.
                findViewById<TextInputEditText>(R.id.ocupacao).onFocusChangeListener = OcupacaoFocusListener(seleciona)
                findViewById<TextInputLayout>(R.id.ocupacaoLayout).setOnClickListener(OcupacaoLayoutClickListener(seleciona))
                findViewById<TextInputEditText>(R.id.ocupacao).setOnClickListener(
                    OcupacaoFieldClickListener(seleciona)
                )
                // Pre-fills the saved occupation after the picker is wired, so ocupacaoEscolhida
                // holds its id even if the user never opens the dialog.
                selecionado?.let { ocupacao ->
                    findViewById<TextInputEditText>(R.id.ocupacao).setText(ocupacao.descricao)
                    ocupacaoEscolhida = ocupacao.id
                }
            }
        }
    }

    /**
     * The OK button only closes the alert. The photo is not picked until permission is granted
     * again.
     */
    object PermissionResultAlert : (AlertBuilder<out DialogInterface>) -> Unit {
        override fun invoke(alert: AlertBuilder<out DialogInterface>) {
            alert.positiveButton(android.R.string.ok) { /*no op*/ }
        }
    }

    /**
     * Nested, not inner, so it holds only the dialog.
     */
    class EnderecoDismissListener(val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    inner class EnderecoDeleteListener(
        val enderecoUsuario: EnderecoUsuario,
        val dialog: BottomSheetDialog
    ) : View.OnClickListener {
        /**
         * The sheet closes right after the request is sent, without waiting for the result. The
         * callback then refreshes or reports the error.
         */
        override fun onClick(v: View?) {
            usuarioViewModel.deletarEndereco(enderecoUsuario.id.toString()) { atualizado: Boolean ->
                if (atualizado) {
                    Toast.makeText(this@CadastroActivity, 
                        R.string.cadastro_atualizar_sucesso,
                        Toast.LENGTH_SHORT
                    ).show()
                    atualizaLista()
                    // No addresses left: show the add button instead of the list
                    if ((usuarioViewModel.usuario?.enderecos?.size ?: 0) == 0) {
                        findViewById<LinearLayout>(R.id.btnAddEndereco).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.listaEnderecos).visibility = View.GONE
                    }
                } else {
                    Toast.makeText(this@CadastroActivity,
                        R.string.cadastro_atualizar_erro,
                        Toast.LENGTH_SHORT).show()
                }

            }
            dialog.dismiss()
        }
    }

    /**
     * Nested, not inner, so it holds only the dialog.
     */
    class FilhoDismissListener(val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    inner class FilhoDeleteListener(val filho: FilhoUsuario, val dialog: BottomSheetDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // The id is sent as a string. On success the lists are rebuilt, and the children list
            // is hidden only when it ends up empty.
            usuarioViewModel.deletarCrianca(filho.id.toString()) { atualizado: Boolean ->
                if (atualizado) {
                    Toast.makeText(this@CadastroActivity, 
                        R.string.cadastro_atualizar_sucesso,
                        Toast.LENGTH_SHORT
                    ).show()
                    atualizaLista()
                    // No children left: hide the list
                    if ((usuarioViewModel.usuario?.criancas?.size ?: 0) == 0) {
                        findViewById<RecyclerView>(R.id.listaFilhos).visibility = View.GONE
                    }
                } else {
                    Toast.makeText(this@CadastroActivity,
                        R.string.cadastro_atualizar_erro,
                        Toast.LENGTH_SHORT).show()
                }

            }
            dialog.dismiss()
        }
    }

}
