package dev.lanrorel.livestudio.core

import kotlin.math.abs

/**
 * Redimensiona un elemento desde una esquina respetando las guías con las
 * que ya está alineado: el lado que está casado con una guía queda quieto y
 * el tamaño y el lugar se calculan juntos, relativos a ese lado.
 */
object ResizeAlineado {
    /**
     * Tolerancia para dar por sostenida una alineación, en fracciones del
     * cuadro y no en píxeles.
     */
    const val TOLERANCIA = 1f / 2000f

    /**
     * Las alineaciones del [lugar] con las [guias]: por cada eje, el primer
     * punto (centro, inicio o fin) que tenga una guía a menos de [tolerancia].
     */
    fun alineacionesDe(
        lugar: LugarEnElCuadro,
        guias: GuiasDelSnap,
        tolerancia: Float = TOLERANCIA,
    ): List<AlineacionDelEje> {
        // Edges are read from the acotado() place, the same base estirar starts from.
        val base = lugar.acotado()
        return listOfNotNull(
            delEje(EjeDeLaGuia.VERTICAL, base.x, base.x + base.ancho, guias.verticales, tolerancia),
            delEje(EjeDeLaGuia.HORIZONTAL, base.y, base.y + base.alto, guias.horizontales, tolerancia),
        )
    }

    /**
     * El resultado del arrastre desde [desde] con [agarre] por [dx]/[dy]
     * fracciones, conservando las alineaciones [alineadas] que sigan sobre
     * alguna guía. Sólo las esquinas redimensionan; con cualquier otro agarre
     * se devuelve el lugar sin cambios.
     *
     * [cociente] es el ancho sobre el alto con el que se mantiene la
     * proporción, `0` para no mantenerla.
     */
    fun estirar(
        desde: LugarEnElCuadro,
        agarre: Agarre,
        guias: GuiasDelSnap,
        alineadas: List<AlineacionDelEje>,
        dx: Float,
        dy: Float,
        cociente: Float = 0f,
    ): ResultadoDelResize {
        val base = desde.acotado()
        // Side and centre handles return the acotado() base with the given alignments left as they
        // are.
        val esquina = agarre.aLaEsquina() ?: return ResultadoDelResize(base, alineadas)

        // Only the first alignment per axis anchors, and only while some current guide is within
        // TOLERANCIA of it.
        val anclaX = alineadas.firstOrNull { it.eje == EjeDeLaGuia.VERTICAL && it.sobre(guias.verticales) }
        val anclaY = alineadas.firstOrNull { it.eje == EjeDeLaGuia.HORIZONTAL && it.sobre(guias.horizontales) }

        // Lo que pide el mango, sin más tope que el del cuadro.
        val (anchoPedido, altoPedido) =
            if (cociente > 0f) {
                val ancho = MarcoDelElemento.anchoSolicitado(base, esquina, dx, dy, cociente)
                ancho to ancho / cociente
            } else {
                // Left and top corners grow when dragged toward lower values, so their delta is
                // negated.
                base.ancho + (if (esquina.mueveLaIzquierda) -dx else dx) to
                    base.alto + (if (esquina.mueveLaArriba) -dy else dy)
            }

        // Hasta dónde puede crecer el elemento: con ancla, lo que deja la guía
        // hasta el borde del cuadro; sin ella, lo que queda desde el lado quieto.
        val topeX = anclaX?.let { topeDelAncla(it) } ?: disponibleEnX(base, esquina)
        val topeY = anclaY?.let { topeDelAncla(it) } ?: disponibleEnY(base, esquina)

        // Con proporción se acota el ancho y el alto resulta de ella. El
        // mínimo del ocho por ciento se recorta al tope para no pasarse de él.
        val (ancho, alto) =
            if (cociente > 0f) {
                // Height is width / cociente, so width is also held to topeY * cociente. Example:
                // topeX 0.6, topeY 0.2, cociente 2 gives tope 0.4. Floored at 0 so the size never
                // goes negative.
                val tope = minOf(topeX, topeY * cociente).coerceAtLeast(0f)
                val a = anchoPedido.coerceIn(minOf(LugarEnElCuadro.LADO_MINIMO, tope), tope)
                a to a / cociente
            } else {
                anchoPedido.coerceIn(minOf(LugarEnElCuadro.LADO_MINIMO, topeX), topeX) to
                    altoPedido.coerceIn(minOf(LugarEnElCuadro.LADO_MINIMO, topeY), topeY)
            }

        // El lugar sale del lado que queda quieto, casado con su guía.
        val x =
            if (anclaX == null) {
                // Without an anchor the opposite edge stays put: a left corner keeps x + ancho
                // fixed.
                if (esquina.mueveLaIzquierda) base.x + base.ancho - ancho else base.x
            } else {
                when (anclaX.punto) {
                    PuntoAlineado.CENTRO -> anclaX.valor - ancho / 2f
                    PuntoAlineado.INICIO -> anclaX.valor
                    PuntoAlineado.FIN -> anclaX.valor - ancho
                }
            }
        val y =
            if (anclaY == null) {
                if (esquina.mueveLaArriba) base.y + base.alto - alto else base.y
            } else {
                when (anclaY.punto) {
                    PuntoAlineado.CENTRO -> anclaY.valor - alto / 2f
                    PuntoAlineado.INICIO -> anclaY.valor
                    PuntoAlineado.FIN -> anclaY.valor - alto
                }
            }

        val nuevo = LugarEnElCuadro(x, y, ancho, alto).acotado()

        // La alineación sigue sólo si el punto anclado quedó sobre su guía
        // después de acotar el lugar.
        val siguenX = anclaX?.takeIf { sigueSostenida(nuevo, it) }
        val siguenY = anclaY?.takeIf { sigueSostenida(nuevo, it) }
        return ResultadoDelResize(nuevo, listOfNotNull(siguenX, siguenY))
    }

    /**
     * Always uses TOLERANCIA, not the tolerance passed to alineacionesDe.
     */
    private fun AlineacionDelEje.sobre(guias: List<Float>): Boolean = guias.any { abs(it - valor) <= TOLERANCIA }

    /** El punto del eje que está sobre una guía, o null si no hay ninguno. */
    private fun delEje(
        eje: EjeDeLaGuia,
        inicio: Float,
        fin: Float,
        guias: List<Float>,
        tolerancia: Float,
    ): AlineacionDelEje? {
        val centro = (inicio + fin) / 2f
        val puntos = listOf(PuntoAlineado.CENTRO to centro, PuntoAlineado.INICIO to inicio, PuntoAlineado.FIN to fin)
        // Por punto antes que por guía: gana el centro, luego el inicio y
        // luego el fin. Dentro de un punto manda la guía más cercana.
        for ((punto, valor) in puntos) {
            // Nearest guide within tolerance, or null so the next point is tried.
            val mejor = guias.filter { abs(it - valor) <= tolerancia }.minByOrNull { abs(it - valor) }
            if (mejor != null) return AlineacionDelEje(eje, mejor, punto)
        }
        return null
    }

    private fun topeDelAncla(ancla: AlineacionDelEje): Float =
        when (ancla.punto) {
            // A centred element grows evenly both ways, so it is capped at twice the distance to
            // the nearer frame edge: a guide at 0.3 allows 0.6.
            PuntoAlineado.CENTRO -> minOf(ancla.valor, 1f - ancla.valor) * 2f
            // The start stays on the guide, so the element can reach the far edge at 1.
            PuntoAlineado.INICIO -> 1f - ancla.valor
            PuntoAlineado.FIN -> ancla.valor
        }

    /**
     * Room from the fixed edge: x + ancho when the left moves, else 1 - x.
     */
    private fun disponibleEnX(base: LugarEnElCuadro, esquina: EsquinaDelRecuadro): Float =
        if (esquina.mueveLaIzquierda) base.x + base.ancho else 1f - base.x

    private fun disponibleEnY(base: LugarEnElCuadro, esquina: EsquinaDelRecuadro): Float =
        if (esquina.mueveLaArriba) base.y + base.alto else 1f - base.y

    private fun sigueSostenida(lugar: LugarEnElCuadro, ancla: AlineacionDelEje): Boolean {
        val inicio = if (ancla.eje == EjeDeLaGuia.VERTICAL) lugar.x else lugar.y
        val tamano = if (ancla.eje == EjeDeLaGuia.VERTICAL) lugar.ancho else lugar.alto
        val actual =
            when (ancla.punto) {
                PuntoAlineado.CENTRO -> tamano / 2f + inicio
                PuntoAlineado.INICIO -> inicio
                PuntoAlineado.FIN -> inicio + tamano
            }
        return abs(actual - ancla.valor) <= TOLERANCIA
    }
}

/**
 * Centre and side handles give null, so estirar leaves the place unchanged.
 */
private fun Agarre.aLaEsquina(): EsquinaDelRecuadro? =
    when (this) {
        Agarre.ESQUINA_SUPERIOR_IZQUIERDA -> EsquinaDelRecuadro.SUPERIOR_IZQUIERDA
        Agarre.ESQUINA_SUPERIOR_DERECHA -> EsquinaDelRecuadro.SUPERIOR_DERECHA
        Agarre.ESQUINA_INFERIOR_IZQUIERDA -> EsquinaDelRecuadro.INFERIOR_IZQUIERDA
        Agarre.ESQUINA_INFERIOR_DERECHA -> EsquinaDelRecuadro.INFERIOR_DERECHA
        Agarre.CENTRO,
        Agarre.LADO_SUPERIOR,
        Agarre.LADO_INFERIOR,
        Agarre.LADO_IZQUIERDO,
        Agarre.LADO_DERECHO, -> {
            // Sólo las esquinas redimensionan con alineación.
            null
        }
    }
