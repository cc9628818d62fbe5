/*
 * Exercises the Room database in memory. One test checks that menu rows are replaced by id, come
 * back in order, and are cleared by the delete. The other writes a notification row by raw SQL,
 * leaving out its date column, and reads it back through the observable query. Each test gets a
 * fresh database, which the After hook closes.
 */
package br.com.ixnorio.igreja.database

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.notificacao.Notificacao
import br.com.ixnorio.igreja.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IgrejaDatabaseTest {

    /**
     * allowMainThreadQueries lets these tests call the DAO directly on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), IgrejaDatabase::class.java
    ).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun menuIsCachedInOrder() {
        val dao = db.menuDao()
        dao.insertAllItensMenu(listOf(item(2, "MENU_EVENTOS", 2), item(1, "MENU_IGREJA", 1)))
        // Id 2 is inserted again with another code and order. The next assertion finds two rows,
        // so this row replaced the earlier one with id 2. IGREJA (order 1) comes before NOTICIAS
        // (order 3).
        dao.insertAllItensMenu(listOf(item(2, "MENU_NOTICIAS", 3)))
        assertEquals(listOf("MENU_IGREJA", "MENU_NOTICIAS"), dao.getMenu().map { it.codigo })
        dao.deleteAllItensMenu()
        assertEquals(0, dao.getMenu().size)
    }

    @Test
    fun notificationWithoutDateIsRead() {
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO notificacoes (visto, show, id, titulo) VALUES (0, 1, 7, 'Culto hoje')")
        var lidas: List<Notificacao>? = null
        // observeForever needs no lifecycle owner. The query delivers later, so waitFor polls
        // until the observer has set the list.
        db.notificacoesDao().getNotificacoes().observeForever { lidas = it }
        waitFor { lidas != null }
        val lida = lidas!!.single()
        assertEquals("Culto hoje", lida.titulo)
        assertNull(lida.dataCadastro)
    }

    private fun item(id: Int, codigo: String, ordem: Int) =
        ItemMenu(id, codigo, null, codigo, codigo, codigo, ordem, null, true, false, false)
}
