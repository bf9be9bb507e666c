package dev.lanrorel.livestudio.data.logo

/**
 * Normaliza un logo crudo: PNG dentro de una caja de [maxLado] de
 * lado. Sin medida legible devuelve null.
 */
class ProcesadorDeLogo(
    private val codificador: CodificadorDeImagen,
    private val maxLado: Int = MAX_LADO,
) {
    fun procesar(entrada: ByteArray): ByteArray? {
        if (entrada.isEmpty()) return null
        // Measuring first lets the target size be known before any full decode.
        val dimensiones = codificador.dimensiones(entrada) ?: return null
        val destino =
            CalculoDeLogo.encajar(dimensiones.ancho, dimensiones.alto, maxLado) ?: return null
        return codificador.escalar(entrada, destino.ancho, destino.alto)
    }

    companion object {
        /**
         * Side of the box in pixels. Smaller images keep their size and are never enlarged.
         */
        const val MAX_LADO = 512
    }
}
