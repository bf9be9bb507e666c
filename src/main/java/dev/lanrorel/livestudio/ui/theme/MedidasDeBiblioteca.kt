package dev.lanrorel.livestudio.ui.theme

/**
 * Medidas de la biblioteca: muestras de color y selector.
 */
object MedidasDeBiblioteca {
    val muestraDeColor = Espacio.toque        // muestra de la paleta
    const val muestrasPorFila = 4             // muestras en cada fila
    val muestraDeFila = Espacio.enorme        // alto de cada fila de muestras
    /**
     * The chosen swatch and the selector share toqueGrande, so they stay the same height.
     */
    val muestraElegida = Espacio.toqueGrande  // muestra elegida
    val altoDelSelector = Espacio.toqueGrande // alto del selector
    val radioDelSelector = Radio.chico
}
