package dev.lanrorel.livestudio.data.logo

/**
 * Contrato de la plataforma para medir y reescalar imágenes.
 */
interface CodificadorDeImagen {
    /**
     * Reads only the size, without a full decode. Returns null when the bytes cannot be measured.
     */
    fun dimensiones(bytes: ByteArray): Dimensiones?

    /**
     * Entrega los bytes con medidas exactas —el destino lo decide
     * [CalculoDeLogo], no se calcula aquí—. Null si no decodifica o
     * no se puede codificar la salida.
     */
    fun escalar(bytes: ByteArray, ancho: Int, alto: Int): ByteArray?
}
