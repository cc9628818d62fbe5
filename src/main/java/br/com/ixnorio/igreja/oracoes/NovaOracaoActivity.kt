/*
 * Screen for creating a prayer request: it gathers a name, a reason, a description, an optional
 * location, yes/no choices and an optional photo, validates them and submits through
 * oracaoViewModel.cadastrarOracao. onCreate fills the name from Prefs, then sets up the photo,
 * choice, location and reason sections; loading the reasons is asynchronous and closes the screen
 * if none come back. The photo flow runs fotoClicked, the permission check, the camera or gallery
 * chooser, onActivityResult, and then resizeImage, which stores a compressed JPEG in photoFile.
 * confirmarClicked later sends that photoFile, so photoFile is the state shared between picking
 * and submitting. City search for countries other than Brazil returns through the same
 * onActivityResult.
 */
package br.com.ixnorio.igreja.oracoes

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Estado
import br.com.ixnorio.igreja.utils.Pais
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.addOpcoes
import br.com.ixnorio.igreja.utils.initToolbar
import br.com.ixnorio.igreja.utils.removeOpcoes

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_nova_oracao.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info

class NovaOracaoActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other method reads it.
     */
    lateinit var prefs: Prefs
    /**
     * Set only by the reason picker; while it is null, confirmarClicked refuses to submit.
     */
    var motivoEscolhido: MotivoOracao? = null

    /**
     * Request code for the city search, kept apart from the camera and gallery codes so
     * onActivityResult can tell the three results apart.
     */
    private val REQUEST_CODE_CIDADE= 511

    val CAMERA_REQUEST = 109
    val GALERIA_REQUEST = 148
    val PERMISSIONS_REQUEST= 454

    /**
     * Compressed JPEG to upload with the request; null means no image, and the remove button
     * resets it to null.
     */
    private var photoFile: File? = null
    /**
     * Content URI the camera writes into. onCameraResult reads the photo back from here rather
     * than from the result intent.
     */
    private var mCameraUri: Uri? = null
    /**
     * These three flags come from resources in initChecks; a false flag hides its radio group and
     * skips its required check in confirmarClicked.
     */
    private var opcaoPublicar = true
    private var opcaoLigacao = true
    private var opcaoVisita = true
    /**
     * Guards against launching the city search twice, since both the click and the focus listener
     * call abrirTelaCidade.
     */
    private var abrindoTelaCidade = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nova_oracao)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, getString(R.string.oracao_nova_titulo))

        prefs = Prefs(this)

        // Requires a user already stored in Prefs; the !! throws if there is none.
        nome.setText(prefs.usuario!!.nome)

        initImagem()
        initChecks()
        initPaises()
        initMotivos()

        // The field values are read when the button is tapped, not when the listener is set.
        btnConfirmar.setOnClickListener {
            confirmarClicked(
                nome.text.toString(),
                descricao.text.toString(),
                pais.text.toString(),
                estado.text.toString(),
                cidade.text.toString()
            )
        }


    }

    private fun initMotivos() {

        // The progress dialog stays up until the reasons callback runs.
        val dialog = indeterminateProgressDialog(R.string.oracao_nova_motivos_loading)

        oracaoViewModel.getMotivosOracao { lista ->

            dialog.dismiss()

            // A reason is required, so without any reasons to offer the screen closes instead of
            // showing a form that can never be submitted.
            if (lista.isNullOrEmpty()) {

                Toast.makeText(this, R.string.oracao_nova_motivos_erro, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // Picking an option records the whole MotivoOracao, whose id and descricao are
                // sent later, and shows its description.
                layoutMotivo.addOpcoes(lista) {

                    motivoEscolhido = it

                    motivoOracao.setText(it.descricao)
                }
            }
        }
    }

    private fun initPaises() {
        // When this resource is false the country row is hidden, and the location strings read in
        // onCreate come from fields that were never filled.
        if (resources.getBoolean(R.bool.mural_cidade_estado)) {

            val type = object : TypeToken<List<Pais>>() {}.type
            val paises: List<Pais> = Gson().fromJson(getJsonDataFromAsset("countries.json"), type)
            layoutPais.addOpcoes(paises) { paisEscolhido ->
                pais.setText(paisEscolhido.name)
                // The state row appears as soon as any country is picked.
                layoutEstado.visibility = View.VISIBLE


                // Only Brazil gets state and city pickers from the bundled asset. The city field
                // stays hidden until a state is chosen. For other countries the pickers are
                // cleared, the state is typed freely and the city is searched in
                // CidadeEscolhaActivity.
                if (paisEscolhido.iso2 == "br") {

                    layoutCidade.visibility = View.GONE

                    initEstado()
                } else {
                    layoutCidade.visibility = View.VISIBLE
                    layoutEstado.removeOpcoes()
                    layoutCidade.removeOpcoes()
                    // For the free-form city, tapping and focusing both open the search; the
                    // abrindoTelaCidade flag makes the second call a no-op.
                    cidade.setOnClickListener { abrirTelaCidade() }
                    cidade.setOnFocusChangeListener { _, b -> if (b) abrirTelaCidade() }
                }
            }


        } else {
            layoutPais.visibility = View.GONE
        }
    }

    /**
     * Opens the city search once (click and focus both call this); onActivityResult puts the
     * chosen city in the field and clears the flag.
     */
    private fun abrirTelaCidade() {
        if (!abrindoTelaCidade) {
            abrindoTelaCidade = true
            startActivityForResult(Intent(this, CidadeEscolhaActivity::class.java), REQUEST_CODE_CIDADE)
        }
    }

    /**
     * Reads a bundled asset as text; on an IO error it logs and returns null.
     */
    private fun getJsonDataFromAsset(fileName: String): String? {

        try {
            return assets.open(fileName).bufferedReader().use {
                it.readText()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    private fun initEstado() {

        val type = object : TypeToken<List<Estado>>() {}.type
        // Each Estado carries its own cidades list, which feeds the city picker when that state is
        // picked.
        val estados: List<Estado> = Gson().fromJson(getJsonDataFromAsset("estados-cidades.json"), type)
        layoutEstado.addOpcoes(estados) { estadoEscolhido ->
            estado.setText(estadoEscolhido.nome)

            layoutCidade.visibility = View.VISIBLE

            // A state with null cidades gets an empty city picker.
            layoutCidade.addOpcoes(estadoEscolhido.cidades ?: listOf()) { cidadeEscolhida ->
                cidade.setText(cidadeEscolhida)
            }
        }
    }


    /**
     * Hides each radio group and its label whose resource flag is off.
     */
    private fun initChecks() {
        opcaoPublicar = resources.getBoolean(R.bool.publicar_mural_publico)
        opcaoLigacao = resources.getBoolean(R.bool.mural_opcao_ligacao)
        opcaoVisita = resources.getBoolean(R.bool.mural_opcao_visita)

        if (!opcaoPublicar) {
            muralOracoes.visibility = View.GONE
            labelPublicar.visibility = View.GONE
        }

        if (!opcaoLigacao) {
            ligacaoMembro.visibility = View.GONE
            labelLigacao.visibility = View.GONE
        }

        if (!opcaoVisita) {
            visitaMembro.visibility = View.GONE
            labelVisita.visibility = View.GONE
        }
    }

    private fun initImagem() {

        if (resources.getBoolean(R.bool.mural_imagem)) {
            btnAddImagem.setOnClickListener { fotoClicked() }


            btnRemoverImagem.setOnClickListener {
                // Clearing photoFile means the next submit sends no image. The compressed file
                // stays on disk.
                photoFile = null
                layoutFoto.visibility = View.GONE
                btnAddImagem.visibility = View.VISIBLE
            }


        } else {
            btnAddImagem.visibility = View.GONE
            labelAddImagem.visibility = View.GONE
        }
    }

    /**
     * Checks run in a fixed order (name, reason, description, visit, call, public), and only the
     * first failure is shown as a toast.
     */
    private fun confirmarClicked(nome: String, descricao: String, pais: String, estado: String, cidade: String) {

        if (nome.isEmpty()) {
            Toast.makeText(this, getString(R.string.oracao_nova_nome_empty), Toast.LENGTH_SHORT).show()

        } else if (motivoEscolhido == null) {
            Toast.makeText(this, getString(R.string.oracao_nova_motivo_empty), Toast.LENGTH_SHORT).show()

        } else if (descricao.isEmpty()) {
            Toast.makeText(this, getString(R.string.oracao_nova_descricao_empty), Toast.LENGTH_SHORT).show()

        } else if (visitaMembro.checkedRadioButtonId == -1 && opcaoVisita) {
            Toast.makeText(this, getString(R.string.oracao_nova_visita_empty), Toast.LENGTH_SHORT).show()

        } else if (ligacaoMembro.checkedRadioButtonId == -1 && opcaoLigacao) {
            Toast.makeText(this, getString(R.string.oracao_nova_ligacao_empty), Toast.LENGTH_SHORT).show()

        } else if (muralOracoes.checkedRadioButtonId == -1 && opcaoPublicar) {
            Toast.makeText(this, getString(R.string.oracao_nova_publico_empty), Toast.LENGTH_SHORT).show()

        } else {

            // A hidden group has no checked button, so its value here is false and it is sent as
            // 0.
            val visita = visitaMembro.checkedRadioButtonId == R.id.visitaMembroSim

            val ligacao = ligacaoMembro.checkedRadioButtonId == R.id.ligacaoMembroSim

            val publico = muralOracoes.checkedRadioButtonId == R.id.muralOracoesSim


            // Not cancelable, so the user cannot change the form while the submit is in progress.
            val dialog = indeterminateProgressDialog(getString(R.string.oracao_nova_carregando)) {
                setCancelable(false)
            }

            // The Boolean choices go out as 1 or 0. photoFile may be null when no image was
            // chosen.
            oracaoViewModel.cadastrarOracao(
                nome,
                descricao,
                pais,
                estado,
                cidade,
                motivoEscolhido?.descricao ?: "",
                motivoEscolhido?.id ?: 0,
                if (visita) 1 else 0,
                if (ligacao) 1 else 0,
                if (publico) 1 else 0,
                photoFile) { success ->
                dialog.dismiss()
                // On success the screen closes. On failure the form stays filled so the user can
                // try again.
                if (success) {
                    Toast.makeText(this, getString(R.string.oracao_nova_sucesso), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.oracao_nova_erro), Toast.LENGTH_SHORT).show()
                }
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Routes each result by the request code that started it.
        if (requestCode == CAMERA_REQUEST) {
            onCameraResult(resultCode)

        } else if (requestCode == GALERIA_REQUEST) {
            onGalleryResult(resultCode, data)
        } else if (requestCode == REQUEST_CODE_CIDADE) {

            if (resultCode == Activity.RESULT_OK) {
                cidade.setText(data?.getStringExtra("cidade"))
            }

            // Cleared whatever the result is, so a later tap can open the search again. The
            // keyboard is closed because the city field may still have focus.
            abrindoTelaCidade = false
            closeKeyboard()
        }

    }



    private fun onCameraResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {

            if (mCameraUri != null) {
                resizeImage(mCameraUri)
            }
        }
    }

    private fun onGalleryResult(resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK && data != null) {

            val imageUri = data.data

            if (imageUri != null) {
                resizeImage(imageUri)
            }
        }
    }

    internal fun escolherFotoCamera() {

        // This local variable hides the field of the same name. The field only ever receives the
        // compressed copy made after capture.
        val photoFile: File? = createImageFile()

        if (photoFile != null) {

            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and
            // the pictures path are declared for a provider.
            mCameraUri = FileProvider.getUriForFile(this, "br.com.ixnorio.guara.fileprovider", photoFile)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
            // Lets the camera app access the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, CAMERA_REQUEST)
        }
    }

    internal fun escolherFotoGaleria() {

        // ACTION_PICK over the external images collection; the chosen image's URI comes back in
        // data.data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GALERIA_REQUEST)
    }

    private fun fotoClicked() {


        // The camera and write-storage permissions are both checked before the chooser is shown,
        // even if the gallery is picked later.
        val cameraPermission =ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)

        val writePermission = ActivityCompat.checkSelfPermission(this,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)


        if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
            writePermission == PackageManager.PERMISSION_GRANTED) {
            escolherFoto()
        } else {


            ActivityCompat.requestPermissions(this,
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                PERMISSIONS_REQUEST)

        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The size check also covers a cancelled request, which returns empty arrays. Any denial
        // shows an explanation instead of the chooser.
        if (!(grantResults.size == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

            alert(R.string.foto_permissao) {
                positiveButton(android.R.string.ok) {}
            }.show()
        } else {
            escolherFoto()
        }
    }

    private fun escolherFoto() {

        alert {
            // Index 0 is the camera and index 1 is the gallery, matching the order of the list.
            items(listOf(getString(R.string.foto_opcao_camera), getString(R.string.foto_opcao_galeria))) { _, index ->
                when (index) {

                    0 -> escolherFotoCamera()
                    1 -> escolherFotoGaleria()
                }
            }
        }.show()
    }

    /**
     * createCompressedImage returns null on failure. That overwrites any earlier photoFile, so
     * updatePhoto shows the error toast and the old photo is dropped.
     */
    private fun resizeImage(imageUri: Uri?) {
        if (imageUri != null) {
            try {
                photoFile = createCompressedImage(imageUri)
                updatePhoto()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updatePhoto() {

        try {

            if (photoFile != null) {
                btnAddImagem.visibility = View.GONE
                layoutFoto.visibility = View.VISIBLE
                // Swaps the add button for the preview and loads the compressed file into it.
                Glide.with(this).load(photoFile).into(imagem)

            } else {
                Toast.makeText(this, R.string.foto_escolha_erro, Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File? {

        return try {
            // createTempFile appends its own random digits, so two images made in the same second
            // still get different names.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "_JPEG_" + timeStamp + "_"

            // The app-specific pictures directory, which is where camera captures go.
            val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            File.createTempFile(imageFileName, ".jpg", storageDir)

        } catch (e: Exception) {
            // On failure this returns null, and escolherFotoCamera then starts nothing.
            null
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createCompressedImage(imageUri: Uri): File? {

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val imageFileName = "_JPEG_" + timeStamp + "_"
        // Compressed copies go to the public pictures directory, not the app-specific one the
        // camera uses.
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES)

        info("createCompressedImageGallery: " + imageUri.path)

        try {
            val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)

            // Get the dimensions of the bitmap
            val bmOptions = BitmapFactory.Options()
            // Decoding bounds only fills outWidth and outHeight without allocating pixels.
            bmOptions.inJustDecodeBounds = true


            var inputStream = contentResolver.openInputStream(imageUri)
            BitmapFactory.decodeStream(inputStream, null, bmOptions)
            inputStream?.close()

            // The longest side is capped at 1200 and the aspect ratio is kept. For example,
            // 4000x3000 gives 1200x900 and 3000x4000 gives 900x1200. A square over 1200 takes the
            // else branch and gives 1200x1200, and images already within 1200 keep their size.
            val maxSize = 1200
            var newWidth = maxSize
            var newHeight = maxSize

            val originWidth = bmOptions.outWidth
            val originHeight = bmOptions.outHeight

            if (originWidth > maxSize || originHeight > maxSize) {

                if (originWidth > originHeight) {
                    newHeight = maxSize * originHeight / originWidth
                } else {
                    newWidth = maxSize * originWidth / originHeight
                }

            } else {
                newWidth = originWidth
                newHeight = originHeight
            }

            // For 4000x3000 with a 1200x900 target, the sample size is 2, so the decode yields
            // 2000x1500 before the exact scale.
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, newWidth, newHeight)
            bmOptions.inJustDecodeBounds = false

            info("resizeImageFileGallery: sample size ${bmOptions.inSampleSize} / outwidht $newWidth outHeight" +
                    "$newHeight / inWidth $originWidth inHeight $originHeight")

            // The first stream was consumed by the bounds decode, so the URI is opened again for
            // the full decode.
            inputStream = contentResolver.openInputStream(imageUri)
            var bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions)
            inputStream?.close()
            if (bitmap != null) {
                // Scales from the subsampled size to the exact target size, with filtering off.
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
            }

            // An image that cannot be decoded gives no file, so updatePhoto shows its error.
            if (bitmap == null) {
                imageFile.delete()
                return null
            }
            // Writes quality-90 JPEG over the temp file and closes the stream.
            FileOutputStream(imageFile, false).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return imageFile

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Returns a power-of-two divisor for BitmapFactory that keeps the decoded image at least the
     * requested size.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Doubling stops before half the image divided by the sample size would fall below
                // the target. For example, halves of 2000x1500 against 1200x900 allow 2 but not 4,
                // because 1500/2 = 750 < 900.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

}
