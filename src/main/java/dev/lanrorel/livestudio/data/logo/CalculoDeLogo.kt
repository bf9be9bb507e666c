package dev.lanrorel.livestudio.data.logo

import kotlin.math.roundToInt

/**
 * Matemática del logo: encajar cualquier imagen en un cuadrado de
 * lado máximo conservando su proporción.
 */
object CalculoDeLogo {

    /**
     * Dimensiones destino: la original si ya cabe; si no, escalada
     * por el lado mayor (ese queda en el máximo, el otro menor o
     * igual). Null ante lo imposible: medidas cero o negativas.
     */
    fun encajar(ancho: Int, alto: Int, maxLado: Int): Dimensiones? {
        if (ancho <= 0 || alto <= 0 || maxLado <= 0) return null
        val mayor = maxOf(ancho, alto)
        if (mayor <= maxLado) return Dimensiones(ancho, alto)
        // Example: 2000×1000 into 512 gives factor 0.256, so 512×256. A very thin side could round
        // to 0, hence the floor of 1.
        val factor = maxLado.toDouble() / mayor
        return Dimensiones(
            (ancho * factor).roundToInt().coerceAtLeast(1),
            (alto * factor).roundToInt().coerceAtLeast(1),
        )
    }
}
