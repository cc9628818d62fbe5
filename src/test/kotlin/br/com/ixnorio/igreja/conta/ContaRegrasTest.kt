/*
 * Checks account rules that sit below the screens: Mask placing digits into a pattern and
 * stripping them out, UsuarioRepository refusing bad logins and an unknown refresh token, a
 * refused user fetch, and UsuarioViewModel's visitor search. Tests that reach the server start
 * from freshApp(), then poll with waitFor, because each assert reads values that the callbacks
 * fill in later.
 */
package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.logIn
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContaRegrasTest {

    @Test
    fun masksLayTheDigitsIntoTheirForm() {
        assertEquals("529.982.247-25", Mask.mask("###.###.###-##", "52998224725"))
        // Surplus input is cut: the ten digits fill the eight # slots of the pattern and the
        // trailing 12 is dropped.
        assertEquals("05/03/1990", Mask.mask("##/##/####", "0503199012"))
        // The dash in the input is not copied, so the eight digits alone fill the eight slots.
        assertEquals("71060000", Mask.mask("########", "71060-000"))
        assertEquals("(61) 98765-4321", Mask.mask("(##) #####-####", "61987654321"))
        assertEquals("52998224725", Mask.unmask("529.982.247-25"))
    }

    @Test
    fun loginFailures() {
        val server = freshApp()
        val prefs = Prefs(org.robolectric.RuntimeEnvironment.getApplication())
        val repo = UsuarioRepository(org.robolectric.RuntimeEnvironment.getApplication())
        val flags = mutableListOf<Int>()
        repo.login("maria@exemplo.com", "errada") { flag, _ -> flags.add(flag) }
        repo.login("ninguem@exemplo.com", "segredo1") { flag, _ -> flags.add(flag) }
        waitFor { flags.size == 2 }
        // A wrong password and an unknown email both report flag -1, and neither leaves a token
        // behind.
        assertEquals(listOf(-1, -1), flags)
        assertEquals("", prefs.token)
        // An unknown refresh token ends the session.
        prefs.refreshToken = "velho"
        prefs.token = "t"
        // The wait ends when the token is cleared to an empty string, and server.tokens stays
        // empty, so the refresh issued no session.
        repo.refreshToken()
        waitFor { prefs.token == "" }
        assertEquals(emptyMap<String, Int>(), server.tokens)
    }

    @Test
    fun aRefusedUserFetchAnswersWithNoUserAndKeepsTheStoredOne() {
        val server = freshApp()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        logIn(server, 1)
        Prefs(app).token = "vencido"
        // respondeu marks the answer, since a null lido is also the starting value.
        var respondeu = false
        var lido: Usuario? = null
        UsuarioRepository(app).getUser { usuario, _ -> respondeu = true; lido = usuario }
        waitFor { respondeu }
        assertNull(lido)
        assertEquals("Maria", Prefs(app).usuario?.nome)
    }

    @Test
    fun visitorSearchFindsByNameOrEmail() {
        freshApp()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        var flag = 0
        UsuarioRepository(app).login("maria@exemplo.com", "segredo1") { f, _ -> flag = f }
        waitFor { flag == 1 }
        val achados = mutableMapOf<String, List<String>>()
        for (busca in listOf("maria@exemplo.com", "mar", "ninguem")) {
            // The query goes in both as name and as email; a fragment such as mar still finds
            // Maria, and a query matching nobody still answers, with an empty list.
            UsuarioViewModel(app).getVisitantes(app, busca, busca) { lista -> achados[busca] = lista.map { it.nome } }
        }
        waitFor { achados.size == 3 }
        assertEquals(mapOf("maria@exemplo.com" to listOf("Maria"), "mar" to listOf("Maria"), "ninguem" to emptyList<String>()), achados)
    }
}
