package dev.lanrorel.livestudio.core

/**
 * El marcador del partido en la capa: dónde está, con qué opacidad y si se ve.
 */
data class Marcador(
    override val id: String = ID,
    override val lugar: LugarEnElCuadro = LugarEnElCuadro.CENTRADO,
    override val opacidad: Float = 1f,
    override val visible: Boolean = true,
) : ElementoDeLaCapa {

    /**
     * Que el lugar quepa en el cuadro, que la opacidad quede entre 0 y 1, y
     * que el marcador quede visible.
     */
    fun acotado(): Marcador = copy(
        lugar = lugar.acotado(),
        opacidad = opacidad.coerceIn(0f, 1f),
        visible = true,
    )

    /**
     * After acotado, visible is always true, so only opacidad 0 keeps the marker off air.
     */
    fun puedeSalirAlAire(): Boolean = visible && opacidad > 0f

    companion object {
        /** El id fijo del marcador. */
        const val ID = "marcador"
    }
}
