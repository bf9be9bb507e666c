@file:JvmName("OrientacionKt")

package dev.lanrorel.livestudio.core

/**
 * La caja del cuadro real: rectángulo más grande con la proporción de [forma]
 * que cabe dentro de un área de [anchoDelArea] × [altoDelArea], o `null` si el
 * área (o la caja resultante) no mide nada.
 */
fun cajaDelCuadro(anchoDelArea: Int, altoDelArea: Int, forma: Orientacion): CajaDelCuadro? {
    if (anchoDelArea <= 0 || altoDelArea <= 0) return null
    val proporcion = forma.ancho.toFloat() / forma.alto
    // Se fija primero el ancho; el alto sale del ancho ya truncado.
    val ancho = minOf(anchoDelArea, (altoDelArea * proporcion).toInt())
    // Tiny areas truncate to 0, e.g. 1×1 VERTICAL.
    if (ancho <= 0) return null
    // E.g. 1000×1000 area, VERTICAL: ancho 562, alto 999. HORIZONTAL: ancho 1000, alto 562.
    val alto = (ancho / proporcion).toInt()
    return if (alto <= 0) null else CajaDelCuadro(ancho, alto)
}
