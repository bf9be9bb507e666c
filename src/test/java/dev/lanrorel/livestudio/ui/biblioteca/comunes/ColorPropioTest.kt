package dev.lanrorel.livestudio.ui.biblioteca.comunes

import org.junit.Assert.assertEquals
import org.junit.Test

/** El plano del color a medida: matiz a lo ancho, valor a lo alto, y la vuelta que usa el marcador. */
class ColorPropioTest {

    @Test
    fun elPuntoDaSuColor() {
        // 360 × 100: x is the hue in degrees, y the darkness in percent.
        val rojo = 0xFFFF0000.toInt()
        assertEquals(rojo, ColorPropio.colorEn(0f, 0f, 360f, 100f))
        assertEquals(0xFF00FF00.toInt(), ColorPropio.colorEn(120f, 0f, 360f, 100f))
        // The right edge wraps back to red; outside the plane the point is clamped to the edge.
        assertEquals(rojo, ColorPropio.colorEn(360f, 0f, 360f, 100f))
        assertEquals(rojo, ColorPropio.colorEn(-5f, -5f, 360f, 100f))
        // Half way down is half value (truncated); the bottom and a plane with no size are black.
        assertEquals(0xFF7F0000.toInt(), ColorPropio.colorEn(0f, 50f, 360f, 100f))
        assertEquals(0xFF000000.toInt(), ColorPropio.colorEn(200f, 100f, 360f, 100f))
        assertEquals(0xFF000000.toInt(), ColorPropio.colorEn(10f, 10f, 0f, 0f))
    }

    @Test
    fun elMarcadorVuelveAlMismoColor() {
        // Magenta goes through the negative remainder of the red sector; a grey has no hue.
        assertEquals(300f to 1f, ColorPropio.matizYValor(0xFFFF00FF.toInt()))
        assertEquals(0f to 0x80 / 255f, ColorPropio.matizYValor(0xFF808080.toInt()))
        // SelectorDeColorPropio draws its marker at (matiz / 360 · ancho, (1 - valor) · alto); a tap
        // there gives the colour back.
        for (color in listOf(0xFFFF0000, 0xFFFFFF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFF000000)) {
            val (matiz, valor) = ColorPropio.matizYValor(color.toInt())
            assertEquals(color.toInt(), ColorPropio.colorEn(matiz / 360f * 720f, (1f - valor) * 80f, 720f, 80f))
        }
    }
}
