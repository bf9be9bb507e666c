package dev.lanrorel.livestudio.ui.estudio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Lo que se teclea en el diálogo del reloj: qué tiempo fija y por qué se rechaza. */
class EstudioCorreccionDelTiempoTest {

    @Test
    fun leeMinutosYSegundos() {
        fun leer(escrito: String) = CorreccionDelTiempo.leer(escrito)

        assertEquals(LecturaDelTiempo.Valido(300), leer("5"))
        assertEquals(LecturaDelTiempo.Valido(330), leer("530"))
        assertEquals(LecturaDelTiempo.Valido(10_859), leer("180:59"))
        assertEquals(LecturaDelTiempo.Incompleto, leer("5:"))
        assertEquals(LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS), leer("5:60"))
        assertEquals(LecturaDelTiempo.Invalido(RechazoDelTiempo.MINUTOS), leer("181:00"))
        assertEquals(LecturaDelTiempo.Invalido(RechazoDelTiempo.FORMATO), leer("1:2:3"))
        // Empty keeps the clock's time; an unfinished entry cannot be set.
        assertEquals(95, CorreccionDelTiempo.segundos(leer(""), 95))
        assertNull(CorreccionDelTiempo.segundos(leer("5:"), 95))
    }
}
