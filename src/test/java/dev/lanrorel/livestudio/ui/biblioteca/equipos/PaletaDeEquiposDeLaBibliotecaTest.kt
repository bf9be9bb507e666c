package dev.lanrorel.livestudio.ui.biblioteca.equipos

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.ui.biblioteca.comunes.ColorPropio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las muestras de la hoja son los colores por orden de la liga, cada uno con el nombre que le toca. */
class PaletaDeEquiposDeLaBibliotecaTest {

    @Test
    fun cadaMuestraEsElColorDeSuOrdenConSuNombre() {
        // Hue band each name stands for.
        val matices = mapOf(
            R.string.color_verde to 120f..160f, R.string.color_azul to 200f..230f,
            R.string.color_ambar to 35f..50f, R.string.color_rojo to 350f..360f,
            R.string.color_turquesa to 175f..195f, R.string.color_naranja to 20f..35f,
            R.string.color_violeta to 250f..275f,
        )
        val opciones = PaletaDeEquiposDeLaBiblioteca.opciones
        assertEquals(matices.keys.toList(), opciones.map { it.nombre })
        opciones.forEachIndexed { orden, opcion ->
            assertEquals(PaletaDeEquipos.colorPara(orden), opcion.argb)
            val matiz = ColorPropio.matizYValor(opcion.argb).first
            assertTrue("$orden: $matiz", matiz in matices.getValue(opcion.nombre))
        }
        // The eighth team of a league starts the palette over.
        assertEquals(opciones.first().argb, PaletaDeEquipos.colorPara(opciones.size))
    }
}
