package dev.lanrorel.livestudio.core

/** Dónde cae la imagen dentro del elemento que la guarda. */
object EncuadreDeLaImagen {

    /**
     * Recuadro en el que dibujar la imagen, relativo al del elemento.
     *
     * `CUBRIR` llena el elemento y se sale por donde toque; `CONTENER` la muestra
     * completa y deja el hueco a los lados. Con medidas no positivas se usa el
     * recuadro entero.
     */
    fun destino(
        anchoRecuadro: Int,
        altoRecuadro: Int,
        anchoImagen: Int,
        altoImagen: Int,
        encuadre: Encuadre,
    ): Rectangulo {
        if (anchoImagen <= 0 || altoImagen <= 0 || anchoRecuadro <= 0 || altoRecuadro <= 0) {
            return Rectangulo(0f, 0f, anchoRecuadro.toFloat(), altoRecuadro.toFloat())
        }
        val porAncho = anchoRecuadro / anchoImagen.toFloat()
        val porAlto = altoRecuadro / altoImagen.toFloat()
        val escala = when (encuadre) {
            Encuadre.CUBRIR -> maxOf(porAncho, porAlto)
            Encuadre.CONTENER -> minOf(porAncho, porAlto)
        }
        val ancho = anchoImagen * escala
        val alto = altoImagen * escala
        return Rectangulo(
            izquierda = (anchoRecuadro - ancho) / 2f,
            arriba = (altoRecuadro - alto) / 2f,
            ancho = ancho,
            alto = alto,
        )
    }
}
