package dev.lanrorel.livestudio.estudio

/**
 * Alterna entre dos cuadros reutilizables. Solo crea uno nuevo cuando el
 * guardado en el turno actual no tiene la medida pedida.
 */
class ParDeCuadros<T>(
    private val crear: (ancho: Int, alto: Int) -> T,
    private val medida: (T) -> Pair<Int, Int>,
) {
    private val cuadros = arrayOfNulls<Any>(2)
    private var turno = 0

    @Suppress("UNCHECKED_CAST")
    fun siguiente(ancho: Int, alto: Int): T {
        // Flipping first means the result is never the frame stored in the other slot.
        turno = 1 - turno
        val actual = cuadros[turno]
        // A size mismatch replaces only this slot.
        if (actual != null && medida(actual as T).let { (w, h) -> w == ancho && h == alto }) return actual
        return crear(ancho, alto).also { cuadros[turno] = it }
    }
}
