package dev.lanrorel.livestudio.core

import kotlin.math.abs
import kotlin.math.min

/**
 * Cálculos del marco de un elemento en el cuadro: la caja que ocupa el
 * contenido dentro del marco y el arrastre de manijas y del cuerpo.
 */
object MarcoDelElemento {

    /**
     * La caja [lugar] ajustada de modo que [natural] entre entera y sin
     * estirar, respetando la [proporcionDelCuadro] del canvas.
     * Nunca más grande que la caja pedida; nulo o ilegible, vuelve tal cual.
     */
    fun dibujado(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): LugarEnElCuadro {
        // Without a positive aspect ratio or canvas proportion there is nothing to fit, and the
        // divisions below would divide by zero, so the box comes back unchanged.
        if (natural == null || natural <= 0f || proporcionDelCuadro <= 0f) return lugar
        if (lugar.ancho <= 0f || lugar.alto <= 0f) return lugar
        val anchoDeLaCajaEnAltos = lugar.ancho * proporcionDelCuadro
        // Compares the box's width/height ratio, with width in height units, to the content's.
        // E.g. box 0.5×0.5 on a 16:9 canvas gives 0.889 / 0.5 = 1.78 > 1 for square content, so
        // the height is the limit.
        val cabeEnAncho = anchoDeLaCajaEnAltos / lugar.alto > natural
        // Sobra la dimensión que no encaja; el ancho se calcula en unidades
        // del alto y vuelve a fracción del canvas al dividir por la proporción.
        val anchoEnAltos = if (cabeEnAncho) lugar.alto * natural else anchoDeLaCajaEnAltos
        val altoDelContenido = anchoEnAltos / natural
        // Continuing the example: width 0.5 in height units becomes 0.5 / 1.78 ≈ 0.281 of the
        // canvas, centred with x + (0.5 − 0.281) / 2 ≈ x + 0.109.
        val ancho = anchoEnAltos / proporcionDelCuadro
        return LugarEnElCuadro(
            x = lugar.x + (lugar.ancho - ancho) / 2f,
            y = lugar.y + (lugar.alto - altoDelContenido) / 2f,
            ancho = ancho,
            alto = altoDelContenido,
        )
    }

    /** Cociente ancho/alto, en fracciones, de la caja [dibujado]; 0 si no tiene alto. */
    fun cocienteEnFracciones(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): Float {
        val caja = dibujado(lugar, natural, proporcionDelCuadro)
        // The ratio is in canvas fractions, not pixels: square content on 16:9 gives 0.281 / 0.5 ≈
        // 0.5625. This is the ratio [estirar] expects.
        return if (caja.alto <= 0f) 0f else caja.ancho / caja.alto
    }

    /** Deja el marco pegado al contenido: la misma caja que [dibujado]. */
    fun sinAire(
        lugar: LugarEnElCuadro,
        natural: Float?,
        proporcionDelCuadro: Float,
    ): LugarEnElCuadro = dibujado(lugar, natural, proporcionDelCuadro)

    /**
     * Arrastre de una manija: la esquina [esquina] se mueve [dx]×[dy] fracciones
     * y la opuesta queda como ancla; el alto sigue al [cociente]. Sin cociente
     * válido (<= 0) la caja no cambia.
     */
    fun estirar(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
        cociente: Float,
    ): LugarEnElCuadro {
        if (cociente <= 0f) return desde
        // The anchor is the corner opposite the one being dragged.
        val fijaX = if (esquina.mueveLaIzquierda) desde.x + desde.ancho else desde.x
        val fijaY = if (esquina.mueveLaArriba) desde.y + desde.alto else desde.y
        // Room left from the anchor towards the side that moves: the distance to 0 when it grows
        // left or up, and to 1 otherwise.
        val limiteX = (if (esquina.mueveLaIzquierda) fijaX else 1f - fijaX)
        val limiteY = (if (esquina.mueveLaArriba) fijaY else 1f - fijaY)
        // El límite vertical se pasa a ancho con el cociente.
        val maxAncho = min(limiteX, limiteY * cociente).coerceAtLeast(0f)
        val pedidoAncho = anchoSolicitado(desde, esquina, dx, dy, cociente)
        // The lower bound is min(0.08, maxAncho) so it never exceeds the upper bound; coerceIn
        // throws when min > max.
        val ancho = pedidoAncho.coerceIn(min(LugarEnElCuadro.LADO_MINIMO, maxAncho), maxAncho)
        val alto = ancho / cociente
        val caja = LugarEnElCuadro(
            x = if (esquina.mueveLaIzquierda) fijaX - ancho else fijaX,
            y = if (esquina.mueveLaArriba) fijaY - alto else fijaY,
            ancho = ancho,
            alto = alto,
        )
        return caja.acotado()
    }

    /**
     * El ancho que pide un arrastre [dx]×[dy]: se queda con el eje que más
     * cambia el ancho. Sin [cociente] manda el horizontal; con uno, el alto
     * también puede decidir.
     */
    fun anchoSolicitado(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
        cociente: Float,
    ): Float {
        val deltaAncho = if (esquina.mueveLaIzquierda) -dx else dx
        val anchoPorHorizontal = desde.ancho + deltaAncho
        if (cociente <= 0f) return anchoPorHorizontal
        val deltaAlto = if (esquina.mueveLaArriba) -dy else dy
        val anchoPorVertical = (desde.alto + deltaAlto) * cociente
        // Whichever axis changes the width most wins, and a tie goes to horizontal. E.g. 0.4×0.2,
        // ratio 2, bottom-right corner, dx = dy = 0.05: horizontal gives 0.45 (+0.05) and vertical
        // gives (0.25)·2 = 0.5 (+0.1), so the result is 0.5.
        return if (abs(anchoPorHorizontal - desde.ancho) >= abs(anchoPorVertical - desde.ancho)) {
            anchoPorHorizontal
        } else anchoPorVertical
    }

    /** Arrastre de cuerpo: desplaza la caja y la mantiene dentro del programa. */
    fun mover(desde: LugarEnElCuadro, dx: Float, dy: Float): LugarEnElCuadro =
        desde.copy(x = desde.x + dx, y = desde.y + dy).acotado()
}
