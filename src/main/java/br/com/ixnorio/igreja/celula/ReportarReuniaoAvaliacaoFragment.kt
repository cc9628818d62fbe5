/*
 * Shows the evaluation step of a cell-meeting report: a grade from 1 to 10 split over two radio
 * groups, a free-text field for what happened, and a yes/no offering choice that shows or hides a
 * value field. When the view is created, initCampos installs the grade listeners, then fills the
 * fields from reuniao when one is given, then installs the offering listener. The chosen grade is
 * kept in the companion's notaAvaliacao instead of being read back from the views. The two grade
 * listeners share isFromClearCheck so that only one of the two groups stays checked.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import br.com.ixnorio.igreja.R

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ReportarReuniaoAvaliacaoFragment(val reuniao: ReuniaoCelula?) : Fragment() {

    /**
     * Shared by every instance of this fragment rather than kept per screen; ReportarReuniaoActivity
     * resets it when a report screen opens.
     */
    companion object {
        /**
         * Holds 0 until a grade button is checked or a stored grade is loaded. The listeners in
         * this class only write values from 1 to 10.
         */
        var notaAvaliacao: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reportar_reuniao_avaliacao, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCampos()
    }

    // Set before clearing the other radio group so that its listener ignores the resulting change
    var isFromClearCheck = false

    /**
     * Example: nota3 is checked and the user taps nota7. The second listener sets 7, raises the
     * flag and clears radioGroupNota01. That group's listener then fires for the cleared state,
     * sees the flag and only lowers it, so the grade stays 7.
     */
    private fun capturaNota() {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.radioGroupNota01)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (isFromClearCheck) {
                isFromClearCheck = false
            } else {
                // There is no else branch, so an id outside nota1 to nota5 leaves the grade as it
                // was but still clears the other group.
                when (checkedId) {
                    R.id.nota1 -> notaAvaliacao = 1
                    R.id.nota2 -> notaAvaliacao = 2
                    R.id.nota3 -> notaAvaliacao = 3
                    R.id.nota4 -> notaAvaliacao = 4
                    R.id.nota5 -> notaAvaliacao = 5
                }
                isFromClearCheck = true
                requireView().findViewById<RadioGroup>(R.id.radioGroupNota06).clearCheck()
            }
        }

        val radioGroup2 = requireView().findViewById<RadioGroup>(R.id.radioGroupNota06)
        radioGroup2.setOnCheckedChangeListener { group, checkedId ->
            if (isFromClearCheck) {
                isFromClearCheck = false
            } else {
                when (checkedId) {
                    R.id.nota6 -> notaAvaliacao = 6
                    R.id.nota7 -> notaAvaliacao = 7
                    R.id.nota8 -> notaAvaliacao = 8
                    R.id.nota9 -> notaAvaliacao = 9
                    R.id.nota10 -> notaAvaliacao = 10
                }
                isFromClearCheck = true
                requireView().findViewById<RadioGroup>(R.id.radioGroupNota01).clearCheck()
            }
        }
    }

    /**
     * The grade listeners are installed before the saved grade is restored, so checking its button
     * runs through them and clears the opposite group.
     */
    private fun initCampos() {
        capturaNota()

        if (reuniao != null) {
            if (reuniao.notaAvaliacao != null) {
                // The grade is copied even if no button matches it. A stored 12 becomes the
                // current grade, and no radio button is checked.
                notaAvaliacao = reuniao.notaAvaliacao!!
            }
            when {
                reuniao.notaAvaliacao == 1 -> {
                    requireView().findViewById<RadioButton>(R.id.nota1).isChecked = true
                }
                reuniao.notaAvaliacao == 2 -> {
                    requireView().findViewById<RadioButton>(R.id.nota2).isChecked = true
                }
                reuniao.notaAvaliacao == 3 -> {
                    requireView().findViewById<RadioButton>(R.id.nota3).isChecked = true
                }
                reuniao.notaAvaliacao == 4 -> {
                    requireView().findViewById<RadioButton>(R.id.nota4).isChecked = true
                }
                reuniao.notaAvaliacao == 5 -> {
                    requireView().findViewById<RadioButton>(R.id.nota5).isChecked = true
                }
                reuniao.notaAvaliacao == 6 -> {
                    requireView().findViewById<RadioButton>(R.id.nota6).isChecked = true
                }
                reuniao.notaAvaliacao == 7 -> {
                    requireView().findViewById<RadioButton>(R.id.nota7).isChecked = true
                }
                reuniao.notaAvaliacao == 8 -> {
                    requireView().findViewById<RadioButton>(R.id.nota8).isChecked = true
                }
                reuniao.notaAvaliacao == 9 -> {
                    requireView().findViewById<RadioButton>(R.id.nota9).isChecked = true
                }
                reuniao.notaAvaliacao == 10 -> {
                    requireView().findViewById<RadioButton>(R.id.nota10).isChecked = true
                }
            }

            // A null text leaves whatever the layout already holds.
            if (reuniao.acontecimento != null) {
                requireView().findViewById<TextInputEditText>(R.id.avaliacao_acontecimentos).setText(reuniao.acontecimento)
            }

            // When flagHouveOferta is null, neither offering option is checked and the value field
            // keeps the visibility set in the layout.
            if (reuniao.flagHouveOferta != null) {
                if (reuniao.flagHouveOferta == true) {
                    requireView().findViewById<RadioGroup>(R.id.radioGroupHouveOferta).check(R.id.houve_oferta_sim)
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutValor).visibility = View.VISIBLE
                    if (reuniao.oferta != null) {
                        // The value field shows the result of toString on oferta.
                        requireView().findViewById<TextInputEditText>(R.id.avaliacao_valor).setText(reuniao.oferta.toString())
                    }                } else {
                    requireView().findViewById<RadioGroup>(R.id.radioGroupHouveOferta).check(R.id.houve_oferta_nao)
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutValor).visibility = View.GONE
                }
            }
        } else {
            // A new report starts with "no offering" and the value field hidden.
            requireView().findViewById<RadioGroup>(R.id.radioGroupHouveOferta).check(R.id.houve_oferta_nao)
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutValor).visibility = View.GONE
        }

        // This listener is attached after the initial check calls, so those calls do not reach it,
        // and visibility is set explicitly above. Any other id, such as a cleared group, leaves
        // visibility unchanged.
        requireView().findViewById<RadioGroup>(R.id.radioGroupHouveOferta).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.houve_oferta_nao) {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutValor).visibility = View.GONE
            } else if (checkedId == R.id.houve_oferta_sim) {
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutValor).visibility = View.VISIBLE
            }
        }
    }
}
