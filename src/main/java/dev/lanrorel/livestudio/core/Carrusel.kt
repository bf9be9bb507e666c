package dev.lanrorel.livestudio.core

import kotlin.math.abs

/**
 * Un recuadro que muestra varias imágenes una tras otra.
 */
data class Carrusel(
    override val id: String,
    val imagenes: List<String> = emptyList(),
    /** Cuánto se sostiene cada imagen, en milisegundos. */
    val intervaloMs: Long = INTERVALO_POR_DEFECTO_MS,
    val sentido: SentidoDelSlide = SentidoDelSlide.IZQUIERDA_A_DERECHA,
    val encuadre: Encuadre = Encuadre.CUBRIR,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
) : ElementoDeLaCapa {

    companion object {
        const val ID_POR_DEFECTO = "carrusel"
        const val INTERVALO_POR_DEFECTO_MS = 3000L
        /**
         * acotado keeps only the first ten images and cuts off the rest.
         */
        const val MAXIMO_DE_IMAGENES = 10

        /**
         * Los intervalos que se ofrecen; cualquier otro se lleva al más cercano.
         */
        val INTERVALOS_MS = listOf(2000L, 3000L, 5000L, 8000L)

        /**
         * Un id que no esté en [existentes]: primero el de siempre, después `carrusel-2`,
         * `carrusel-3`, y así.
         */
        fun idLibre(existentes: Collection<String>): String {
            // Numbering starts at 2. With "carrusel" and "carrusel-2" taken, the result is
            // "carrusel-3", and "carrusel-1" is never produced.
            if (ID_POR_DEFECTO !in existentes) return ID_POR_DEFECTO
            var numero = 2
            while ("$ID_POR_DEFECTO-$numero" in existentes) numero++
            return "$ID_POR_DEFECTO-$numero"
        }

        /**
         * On a tie the value listed first wins: 2500 is 500 away from both 2000 and 3000, so it
         * becomes 2000. Values outside the list go to the ends, so 100 becomes 2000 and 60000
         * becomes 8000. The fallback would apply only if INTERVALOS_MS were empty.
         */
        fun intervaloMasCercano(ms: Long): Long =
            INTERVALOS_MS.minByOrNull { abs(it - ms) } ?: INTERVALO_POR_DEFECTO_MS
    }

    /**
     * Acota el intervalo al valor ofrecido más cercano, las imágenes al límite por carrusel, el
     * lugar y la opacidad.
     */
    fun acotado(): Carrusel =
        copy(
            imagenes = imagenes.take(MAXIMO_DE_IMAGENES),
            intervaloMs = intervaloMasCercano(intervaloMs),
            lugar = lugar.acotado(),
            opacidad = opacidad.coerceIn(0f, 1f),
            // Al acotar, el carrusel siempre queda visible.
            visible = true,
        )

    /**
     * Sale al aire solo si está visible, tiene imágenes y no es del todo transparente.
     */
    fun puedeSalirAlAire(): Boolean = visible && imagenes.isNotEmpty() && opacidad > 0f
}
