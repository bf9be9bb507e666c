package dev.lanrorel.livestudio.core

/**
 * Factor de muestreo para decodificar una imagen a una escala chica *antes*
 * de cargarla entera en memoria.
 */
object MuestreoDeLaImagen {

    /**
     * El factor de muestreo **más grande** (potencia de 2) tal que la imagen,
     * ya decodificada a ese paso, siga midiendo al menos [objetivo] px en su
     * borde más largo.
     *
     * Una imagen chica que ya cabe, o medidas no positivas, dan 1.
     */
    fun para(anchoOrigen: Int, altoOrigen: Int, objetivo: Int): Int {
        // Any non-positive size would make the halving loop meaningless, so 1 means no
        // subsampling.
        if (anchoOrigen <= 0 || altoOrigen <= 0 || objetivo <= 0) return 1
        var mayor = maxOf(anchoOrigen, altoOrigen)
        var muestreo = 1
        // Halving is tested before it is applied, so the result never falls below objetivo. E.g.
        // 4000×3000 with objetivo 1000 gives 4.
        while (mayor / 2 >= objetivo) {
            mayor /= 2
            muestreo *= 2
        }
        return muestreo
    }
}
