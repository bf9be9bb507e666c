package dev.lanrorel.livestudio.streaming

/**
 * Aplica el tamaño de la previa con [aplicar], solo cuando es válido
 * y distinto del último aplicado.
 */
class MedidaDeLaPrevia(private val aplicar: (ancho: Int, alto: Int) -> Unit) {

    /**
     * Zero means nothing applied yet; only positive sizes are stored, so any valid size differs
     * from it.
     */
    private var anchoAplicado = 0
    private var altoAplicado = 0

    /**
     * Anota una medida como ya aplicada, sin aplicarla. Se ignoran
     * medidas no positivas.
     */
    fun recordar(ancho: Int, alto: Int) {
        if (ancho <= 0 || alto <= 0) return
        anchoAplicado = ancho
        altoAplicado = alto
    }

    /**
     * Olvida la medida aplicada: el siguiente tamaño válido se aplica
     * como si fuera el primero.
     */
    fun olvidar() {
        anchoAplicado = 0
        altoAplicado = 0
    }

    /**
     * Aplica la medida si es válida y distinta de la aplicada.
     *
     * @return si la aplicó
     */
    fun alCambiarElTamano(ancho: Int, alto: Int): Boolean {
        if (ancho <= 0 || alto <= 0) return false
        // A repeat of the last size is skipped, e.g. several 1280x720 events apply once.
        if (ancho == anchoAplicado && alto == altoAplicado) return false
        anchoAplicado = ancho
        altoAplicado = alto
        aplicar(ancho, alto)
        return true
    }
}
