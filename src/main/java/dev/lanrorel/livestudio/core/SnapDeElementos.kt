package dev.lanrorel.livestudio.core

import kotlin.math.abs

/**
 * El imán del editor: qué tan cerca tiene que estar un elemento de una guía para “clavarse” a la
 * misma medida, y qué guías se prenden para dibujarlo. Todo trabaja en fracciones del cuadro.
 *
 * - [pegar] es el caso general: un lugar libre *candidato* frente a las *guías* ajenas, y devuelve el
 *   lugar ya pegado en cada eje + las guías a pintar.
 * - [pegarConLaProporcion] suma una proporción que no se puede estirar: además de pegarse a las guías,
 *   el lugar pegado tiene que mantener esa proporción.
 */
object SnapDeElementos {

    /** Cuán cerca tiene que estar en un eje para engancharse: 0,012 es el 1,2 % del cuadro. */
    const val UMBRAL = 0.012f

    /**
     * Factor por el que el rango del aviso se ensancha por sobre el umbral del pegado: dentro de ese
     * rango una guía ya se avisa como cercana sin todavía pegarse.
     */
    const val AMPLIACION_DEL_AVISO = 1.6f

    /** Qué tanto de error de proporción se tolera para considerar que “mantiene la proporción”: el 2 %. */
    const val TOLERANCIA_DE_PROPORCION = 0.02f

    /**
     * Pega [candidato] a las [guias] ajenas en cada eje por separado (un elemento puede clavarse a una
     * vertical en X y a una horizontal en Y al mismo tiempo). Los puntos que cuentan salen del [agarre]:
     * mover el cuerpo usa inicio, centro y fin; **redimensionar** usa solo el **borde que se está
     * tirando**, así arrastrar el lado derecho no se clava a guías con el borde opuesto.
     */
    fun pegar(
        candidato: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        umbral: Float = UMBRAL,
        umbralX: Float = umbral,
        umbralY: Float = umbral,
    ): ResultadoDelSnap {
        // Distances to guides are measured from the candidate after acotado(), not from the raw
        // candidate.
        val base = candidato.acotado()
        val x = pegarEnElEje(
            base.x,
            base.ancho,
            guias.verticales,
            puntosEnX(agarre),
            umbralX,
            corre = agarre == Agarre.CENTRO,
        )
        val y = pegarEnElEje(
            base.y,
            base.alto,
            guias.horizontales,
            puntosEnY(agarre),
            umbralY,
            corre = agarre == Agarre.CENTRO,
        )
        // The snap may move the start or change the size, so the result goes through acotado()
        // again.
        val nuevo = base.copy(x = x.inicio, y = y.inicio, ancho = x.tamano, alto = y.tamano).acotado()
        val prendidas = listOfNotNull(
            x.aGuia(EjeDeLaGuia.VERTICAL),
            y.aGuia(EjeDeLaGuia.HORIZONTAL),
        )
        // Warnings use the same thresholds as the snap, widened, and are looked up from base
        // rather than from nuevo.
        val cercanas = cercanasQueNoSePegaron(base, guias, agarre, umbralX, umbralY, x, y)
        return ResultadoDelSnap(nuevo, prendidas, cercanas)
    }

    /**
     * Las guías cercanas que no se pegaron: en cada eje que no se enganchó se vuelve a buscar con el
     * umbral ampliado por [AMPLIACION_DEL_AVISO], y la guía que aparezca ahí se devuelve sólo como
     * aviso, sin mover el lugar.
     */
    private fun cercanasQueNoSePegaron(
        base: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        umbralX: Float,
        umbralY: Float,
        x: Pegado,
        y: Pegado,
    ): List<GuiaDelSnap> {
        // With the default threshold the warning range is 0.012 × 1.6 = 0.0192, so a guide 0.015
        // away is warned about but not snapped to.
        val umbralCercaniaX = umbralX * AMPLIACION_DEL_AVISO
        val umbralCercaniaY = umbralY * AMPLIACION_DEL_AVISO
        val cercanas = mutableListOf<GuiaDelSnap>()
        // Only an axis that did not snap is searched again. A zero or negative threshold turns the
        // warning off for that axis.
        if (x.guia == null && umbralCercaniaX > 0f) {
            // The search starts from the bounded candidate, not from the snapped place, just as
            // the snap did.
            pegarEnElEje(
                base.x, base.ancho, guias.verticales, puntosEnX(agarre), umbralCercaniaX,
                corre = agarre == Agarre.CENTRO,
            ).aGuia(EjeDeLaGuia.VERTICAL)?.let(cercanas::add)
        }
        if (y.guia == null && umbralCercaniaY > 0f) {
            pegarEnElEje(
                base.y, base.alto, guias.horizontales, puntosEnY(agarre), umbralCercaniaY,
                corre = agarre == Agarre.CENTRO,
            ).aGuia(EjeDeLaGuia.HORIZONTAL)?.let(cercanas::add)
        }
        return cercanas
    }

    /**
     * Igual que [pegar], pero cuando el candidato tiene una proporción fija ([proporcion] = ancho/alto)
     * se exige además que el lugar pegado la conserve. Si el pegado en los dos ejes rompe la proporción,
     * baja a pegarse sólo en un eje a la vez, y si tampoco alcanza deja la posición libre.
     */
    fun pegarConLaProporcion(
        candidato: LugarEnElCuadro,
        guias: GuiasDelSnap,
        agarre: Agarre,
        proporcion: Float,
        umbral: Float = UMBRAL,
        umbralX: Float = umbral,
        umbralY: Float = umbral,
    ): ResultadoDelSnap {
        val completo = pegar(candidato, guias, agarre, umbralX = umbralX, umbralY = umbralY)
        if (mantieneLaProporcion(completo.lugar, proporcion)) return completo
        // Tries go in this order: both axes, then only X, then only Y. Emptying the horizontal
        // guides leaves Y unsnapped in this try.
        val soloX = pegar(candidato, GuiasDelSnap(guias.verticales, emptyList()), agarre, umbralX = umbralX, umbralY = umbralY)
        if (mantieneLaProporcion(soloX.lugar, proporcion)) return soloX
        val soloY = pegar(candidato, GuiasDelSnap(emptyList(), guias.horizontales), agarre, umbralX = umbralX, umbralY = umbralY)
        if (mantieneLaProporcion(soloY.lugar, proporcion)) return soloY
        // Ningún pegado conserva la proporción: el lugar queda libre, sin guías pegadas, y las que se
        // habrían pegado pasan a avisarse junto con las cercanas.
        return ResultadoDelSnap(candidato.acotado(), acercandose = completo.guias + completo.acercandose)
    }

    /** true si [lugar] conserva la [proporcion] ancho/alto pedida, dentro de una tolerancia del 2 %. */
    fun mantieneLaProporcion(
        lugar: LugarEnElCuadro,
        proporcion: Float,
    ): Boolean {
        // A zero or negative height or proportion never passes. Then none of the three tries in
        // pegarConLaProporcion can succeed, and the place is left free.
        if (lugar.alto <= 0f || proporcion <= 0f) return false
        val real = lugar.ancho / lugar.alto
        // The tolerance is relative to the proportion. For 1.5 the real ratio may be off by up to
        // 0.03.
        return abs(real - proporcion) <= TOLERANCIA_DE_PROPORCION * proporcion
    }

    /**
     * Los puntos del eje-x que “cuentan” para pegarse según cómo se está manipulando. Mover el cuerpo
     * (centro) engancha inicio, centro y fin; tirar una esquina engancha su borde izquierdo o derecho
     * (solo ESE se mueve); tirar un lado sólo engancha si es un lado vertical. Los laterales superior e
     * inferior no mueven el eje-x, así que no enganchan nada.
     */
    private fun puntosEnX(agarre: Agarre): List<PuntoDelEje> =
        when (agarre) {
            Agarre.CENTRO -> listOf(PuntoDelEje.INICIO, PuntoDelEje.CENTRO, PuntoDelEje.FIN)
            Agarre.ESQUINA_SUPERIOR_IZQUIERDA, Agarre.ESQUINA_INFERIOR_IZQUIERDA -> listOf(PuntoDelEje.INICIO)
            Agarre.ESQUINA_SUPERIOR_DERECHA, Agarre.ESQUINA_INFERIOR_DERECHA -> listOf(PuntoDelEje.FIN)
            Agarre.LADO_DERECHO -> listOf(PuntoDelEje.FIN)
            Agarre.LADO_IZQUIERDO -> listOf(PuntoDelEje.INICIO)
            // An empty list makes pegarEnElEje return this axis unchanged, with no guide.
            Agarre.LADO_SUPERIOR, Agarre.LADO_INFERIOR -> emptyList()
        }

    /** Igual que [puntosEnX] pero sobre el eje-y; los laterales izquierdo y derecho no mueven esto. */
    private fun puntosEnY(agarre: Agarre): List<PuntoDelEje> =
        when (agarre) {
            Agarre.CENTRO -> listOf(PuntoDelEje.INICIO, PuntoDelEje.CENTRO, PuntoDelEje.FIN)
            Agarre.ESQUINA_SUPERIOR_IZQUIERDA, Agarre.ESQUINA_SUPERIOR_DERECHA -> listOf(PuntoDelEje.INICIO)
            Agarre.ESQUINA_INFERIOR_IZQUIERDA, Agarre.ESQUINA_INFERIOR_DERECHA -> listOf(PuntoDelEje.FIN)
            Agarre.LADO_SUPERIOR -> listOf(PuntoDelEje.INICIO)
            Agarre.LADO_INFERIOR -> listOf(PuntoDelEje.FIN)
            Agarre.LADO_DERECHO, Agarre.LADO_IZQUIERDO -> emptyList()
        }

    /**
     * El resultado de enganchar un eje: el nuevo inicio y tamaño, y la guía y el punto que se pegaron
     * (nulos si el eje no se enganchó).
     */
    private data class Pegado(
        val inicio: Float,
        val tamano: Float,
        val guia: Float?,
        val punto: PuntoDelEje?,
    ) {
        /**
         * Only a match on the centre point is reported as a CENTRO guide; start and end matches
         * are BORDE.
         */
        fun aGuia(eje: EjeDeLaGuia): GuiaDelSnap? =
            guia?.let { GuiaDelSnap(eje, it, if (punto == PuntoDelEje.CENTRO) TipoDeGuia.CENTRO else TipoDeGuia.BORDE) }
    }

    /**
     * Engancha un eje: entre los [puntos] que cuentan (inicio/centro/fin según si mueve el cuerpo o un
     * borde), el que esté más cerca de alguna [guias] siempre que la distancia no supere [umbral] (el
     * más cercano gana, no el primero). [corre] decide qué se conserva según **cómo** se mueve: si corre
     * todo el elemento (arrastre del cuerpo) mueve el inicio y conserva el TAMAÑO; si mueve un borde
     * (arrastre de esquina/lado) conserva ese borde EXACTO y deja al elemento CRECER hacia donde se tiró,
     * ajustando sólo el tamaño. Así, al pegarse a una guía, el borde real queda sobre la línea trazada.
     */
    private fun pegarEnElEje(
        inicio: Float,
        tamano: Float,
        guias: List<Float>,
        puntos: List<PuntoDelEje>,
        umbral: Float,
        corre: Boolean = false,
    ): Pegado {
        // Starting the best distance at the threshold means no guide farther than it can ever
        // match; a zero threshold only matches exact positions.
        var mejorDistancia = umbral
        var mejorGuia: Float? = null
        var mejorPunto: PuntoDelEje? = null
        for (punto in puntos) {
            val referencia =
                when (punto) {
                    PuntoDelEje.INICIO -> inicio
                    PuntoDelEje.CENTRO -> inicio + tamano / 2f
                    PuntoDelEje.FIN -> inicio + tamano
                }
            for (guia in guias) {
                val distancia = abs(guia - referencia)
                // The first guide within the threshold is taken even at exactly the threshold;
                // after that only a strictly closer one replaces it, so on a tie the earlier point
                // (start, then centre, then end) and the earlier guide in the list win.
                if (distancia <= mejorDistancia && (mejorGuia == null || distancia < mejorDistancia)) {
                    mejorDistancia = distancia
                    mejorGuia = guia
                    mejorPunto = punto
                }
            }
        }
        if (mejorGuia == null || mejorPunto == null) return Pegado(inicio, tamano, null, null)
        // The winning point's position is computed again here because the loop does not keep it.
        val referencia =
            when (mejorPunto) {
                PuntoDelEje.INICIO -> inicio
                PuntoDelEje.CENTRO -> inicio + tamano / 2f
                PuntoDelEje.FIN -> inicio + tamano
            }
        // Example dragging the end: start 0.30, size 0.20, guide at 0.505 gives a shift of 0.005,
        // so the size becomes 0.205 and the end sits on 0.505. Dragging the start to a guide at
        // 0.295 gives a shift of -0.005, so the start becomes 0.295, the size 0.205, and the end
        // stays at 0.50.
        val corrimiento = mejorGuia - referencia
        return if (corre) {
            // Corre: todo el elemento se mueve (inicio + corrimiento); el TAMAÑO no cambia.
            Pegado(inicio + corrimiento, tamano, mejorGuia, mejorPunto)
        } else {
            // Agarra UN borde: ese borde queda EXACTO sobre la guía y el elemento crece/encoge hacia
            // donde se tiró (el borde opuesto no se mueve, sólo el tamaño).
            when (mejorPunto) {
                // Borde izquierdo/superior en la guía: el tamaño se achica o crece para que el borde
                // opuesto se quede donde estaba.
                PuntoDelEje.INICIO -> Pegado(mejorGuia, tamano - corrimiento, mejorGuia, mejorPunto)
                // Borde derecho/inferior en la guía: el inicio queda y el tamaño le suma el
                // corrimiento, así el borde queda exacto en la guía (no se pasa ni se queda corto).
                PuntoDelEje.FIN -> Pegado(inicio, tamano + corrimiento, mejorGuia, mejorPunto)
                // El centro no cambia el tamaño: el elemento sólo se corre.
                PuntoDelEje.CENTRO -> Pegado(inicio + corrimiento, tamano, mejorGuia, mejorPunto)
            }
        }
    }
}
