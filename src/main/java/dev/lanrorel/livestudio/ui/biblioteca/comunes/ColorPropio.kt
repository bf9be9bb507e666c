package dev.lanrorel.livestudio.ui.biblioteca.comunes

import kotlin.math.abs

/**
 * Geometría del color "a medida": cómo se lee un punto del sólido de color y qué [Int]
 * de ARGB representa, y al revés. Es matemática pura, sin nada de Compose.
 *
 * El lienzo es un rectángulo. **El eje horizontal es el matiz** (de rojo a morado, a lo
 * ancho) y **el vertical es el valor** (oscuro abajo, claro arriba). La saturación va fija
 * al tope.
 *
 * No usa `android.graphics`, así que estos cálculos corren también fuera del dispositivo.
 */
object ColorPropio {

    /** El matiz del eje horizontal, en su tope (como salen los grados de [matizYValor]). */
    const val MATIZ_MAXIMO = 360f

    /** La saturación con que se pinta el lienzo. */
    const val SATURACION = 1f

    /**
     * El color que cae bajo un punto ([x], [y]) de un lienzo de [ancho] × [alto]: el matiz
     * crece hacia la derecha y el valor hacia arriba. Fuera del lienzo se recorta al borde.
     * En un lienzo sin tamaño, negro.
     */
    fun colorEn(x: Float, y: Float, ancho: Float, alto: Float): Int {
        // Guards the divisions below, which would otherwise yield NaN on a zero size.
        if (ancho <= 0f || alto <= 0f) return 0xFF000000.toInt()
        val matiz = (x / ancho).coerceIn(0f, 1f) * MATIZ_MAXIMO
        // Inverted so the top edge (y = 0) gives full value and the bottom edge gives black.
        val valor = 1f - (y / alto).coerceIn(0f, 1f)
        return hsvAArgb(matiz, SATURACION, valor)
    }

    /**
     * El matiz de un [color] en grados (0…360) y su valor (0…1). La saturación no cuenta:
     * un gris da matiz 0 y el valor de su brillo.
     */
    fun matizYValor(color: Int): Pair<Float, Float> {
        val rojo = ((color shr 16) and 0xFF) / 255f
        val verde = ((color shr 8) and 0xFF) / 255f
        val azul = (color and 0xFF) / 255f
        val maximo = maxOf(rojo, verde, azul)
        val minimo = minOf(rojo, verde, azul)
        val delta = maximo - minimo
        // Grays have no hue. Returning here also avoids dividing by a zero delta.
        if (delta == 0f) return 0f to maximo
        val matiz = when (maximo) {
            // The remainder keeps this branch in the red sector. It can be negative: magenta (255,
            // 0, 255) gives -60, and the return line turns that into 300.
            rojo -> 60f * (((verde - azul) / delta) % 6f)
            verde -> 60f * (((azul - rojo) / delta) + 2f)
            else -> 60f * (((rojo - verde) / delta) + 4f)
        }
        return (if (matiz < 0f) matiz + MATIZ_MAXIMO else matiz) to maximo
    }

    /** Un color a partir de matiz (0–360), saturación y valor (0–1), en ARGB opaco. */
    fun hsvAArgb(matiz: Float, saturacion: Float, valor: Float): Int {
        // Wraps any hue into [0, 360). For example, -30 becomes 330 and 360 becomes 0, so the
        // right edge of the canvas wraps back to red.
        val h = ((matiz % MATIZ_MAXIMO) + MATIZ_MAXIMO) % MATIZ_MAXIMO
        val s = saturacion.coerceIn(0f, 1f)
        val v = valor.coerceIn(0f, 1f)
        val croma = v * s
        val x = croma * (1f - abs((h / 60f) % 2f - 1f))
        val apoyo = v - croma
        val (rojo, verde, azul) = when ((h / 60f).toInt()) {
            0 -> Triple(croma, x, 0f)
            1 -> Triple(x, croma, 0f)
            2 -> Triple(0f, croma, x)
            3 -> Triple(0f, x, croma)
            4 -> Triple(x, 0f, croma)
            else -> Triple(croma, 0f, x)
        }
        return rgb(rojo + apoyo, verde + apoyo, azul + apoyo)
    }

    private fun rgb(rojo: Float, verde: Float, azul: Float): Int {
        // Truncates instead of rounding, so 0.999 gives 254. The clamp absorbs float drift past 1.
        val r = (rojo * 255f).toInt().coerceIn(0, 255)
        val g = (verde * 255f).toInt().coerceIn(0, 255)
        val b = (azul * 255f).toInt().coerceIn(0, 255)
        return 0xFF000000.toInt() or (r shl 16) or (g shl 8) or b
    }
}
