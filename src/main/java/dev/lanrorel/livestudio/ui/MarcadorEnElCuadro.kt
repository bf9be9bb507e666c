package dev.lanrorel.livestudio.ui

/**
 * Marcador listo para pintar sobre el cuadro: la [barra] dispuesta y el punto de anclaje ([x], [y])
 * ya resuelto, más el [margen] y el ancho/alto del cuadro para saber si cabe.
 * [entra] dice si el marcador cae completo dentro del cuadro.
 */
data class MarcadorEnElCuadro(
    val ancho: Int,
    val alto: Int,
    val x: Int,
    val y: Int,
    val margen: Int,
    val barra: MarcadorDispuesto,
) {
    /**
     * margen is not checked here; a negative anchor or any overflow past the frame edge gives
     * false.
     */
    val entra: Boolean get() = x >= 0 && y >= 0 && x + barra.ancho <= ancho && y + barra.alto <= alto
}
