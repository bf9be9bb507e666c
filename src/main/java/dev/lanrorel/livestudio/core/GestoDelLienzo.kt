package dev.lanrorel.livestudio.core

import kotlin.math.sqrt

/**
 * El gesto de un dedo sobre el lienzo: agarra un elemento por el centro, por una esquina o
 * por un lado, y al moverlo lo pega a las guías que dan los demás elementos.
 *
 * Todas las coordenadas entran y salen **en fracciones del cuadro**.
 */
class GestoDelLienzo private constructor(
    /** El elemento que el dedo tiene agarrado. */
    val objetivoId: String,
    /**
     * Qué manija jaló el dedo: una [Agarre] de esquina o de lado estira el elemento;
     * [Agarre.CENTRO], lo mueve.
     */
    val agarre: Agarre,
    private val objetivoEsMarcador: Boolean,
    private val natural: Float?,
    private val proporcionDelCuadro: Float,
    private val caja: LugarEnElCuadro,
    private val desde: LugarEnElCuadro,
    private val otros: List<LugarEnElCuadro>,
    private val guias: GuiasDelSnap,
    /**
     * Las alineaciones que la caja ya tenía al empezar a estirar por una esquina; sus ejes
     * quedan fuera de [guiasLibres].
     */
    private val alineadas: List<AlineacionDelEje>,
    private val guiasLibres: GuiasDelSnap,
    /** El umbral del imán, en fracciones del ancho y del alto del cuadro (ver [empezar]). */
    private val umbralX: Float,
    private val umbralY: Float,
) {
    /** Si el gesto agarró una manija (esquina o lado) en vez del centro. */
    val porManija: Boolean get() = agarre != Agarre.CENTRO

    /** Avanza el gesto con el dedo movido [dx],[dy] desde donde empezó, en fracciones. */
    fun mover(dx: Float, dy: Float): PasoDelGesto {
        val sugerido: ResultadoDelSnap
        val lugar: LugarEnElCuadro
        if (agarre.esLado) {
            // Un lado se estira solo y se pega a las guías libres.
            val candidata = EdicionDelRecuadro.estirarLado(caja, agarre, dx, dy)
            sugerido = SnapDeElementos.pegar(candidata, guiasLibres, agarre, umbralX = umbralX, umbralY = umbralY)
            lugar = sugerido.lugar
        } else if (agarre != Agarre.CENTRO) {
            // The natural proportion counts only when the target is a Marcador. For other elements
            // only the box and the frame proportion decide.
            val proporcion = MarcoDelElemento.cocienteEnFracciones(
                caja, natural.takeIf { objetivoEsMarcador }, proporcionDelCuadro
            )
            // The held alignments are kept here. Their axes are left out of guiasLibres, so the
            // magnet below cannot pull a held edge to another guide.
            val estirada = ResizeAlineado.estirar(caja, agarre, guias, alineadas, dx, dy, proporcion)
            val conGuias = SnapDeElementos.pegarConLaProporcion(
                estirada.lugar, guiasLibres, agarre, proporcion,
                umbralX = umbralX, umbralY = umbralY,
            )
            // Las guías de las alineaciones sostenidas van junto a las que encontró el imán.
            sugerido = ResultadoDelSnap(
                conGuias.lugar,
                estirada.alineaciones.map { it.aGuia() } + conGuias.guias,
                conGuias.acercandose,
            )
            lugar = sugerido.lugar
        } else {
            // The drawn box is snapped, but the result is applied to desde as a shift. The element
            // keeps its own width and height, not those of the drawn box.
            val candidata = EdicionDelRecuadro.mover(caja, dx, dy)
            sugerido = SnapDeElementos.pegar(candidata, guias, Agarre.CENTRO, umbralX = umbralX, umbralY = umbralY)
            // Parte del lugar de partida y le suma lo que se corrió la caja al pegarse.
            lugar =
                LugarEnElCuadro(
                    x = desde.x + (sugerido.lugar.x - caja.x),
                    y = desde.y + (sugerido.lugar.y - caja.y),
                    ancho = desde.ancho,
                    alto = desde.alto,
                ).acotado()
        }
        // The measurements use the snapped drawn box. When moving by the center, this can differ
        // from the returned lugar, which is based on desde.
        return PasoDelGesto(
            nuevoLugar = lugar,
            resultado = sugerido,
            medidas = MedidasDelArrastre.alrededor(
                arrastrado = sugerido.lugar,
                otros = otros,
            ),
        )
    }

    companion object {
        /**
         * Ancla el gesto donde cayó el dedo, en píxeles. Si cayó sobre la manija de una
         * esquina o de un lado del elemento elegido, el gesto lo estira; si no, mueve el
         * elemento de más arriba que contiene el punto, o devuelve null si no hay ninguno.
         *
         * @param elegidoId el elemento elegido, cuyas manijas se miran primero.
         * @param natural la proporción natural, que solo se usa para los marcadores.
         */
        fun empezar(
            elementos: List<ElementoDeLaCapa>,
            elegidoId: String?,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radioDeLaManijaPx: Float,
            natural: Float?,
            proporcionDelCuadro: Float,
            // Null usa el umbral por omisión.
            umbralDelImanPx: Float? = null,
        ): GestoDelLienzo? {
            // If elegidoId is null or matches no element, there is no selection and only the hit
            // test below picks the element.
            val seleccion = elementos.firstOrNull { it.id == elegidoId }
            // Corners are tried before sides, so a corner wins when both are within the radius.
            // The safe call keeps a null corner from becoming CENTRO here.
            val porSeleccion = seleccion
                ?.let { esquinaBajoElDedo(cajaDe(natural, proporcionDelCuadro, it), puntoX, puntoY, anchoPx, altoPx, radioDeLaManijaPx) }
                ?.aAgarre()
                // Un elemento de proporción fija solo se estira por las esquinas.
                ?: seleccion
                    ?.takeIf { !it.tieneProporcionFija }
                    ?.let { ladoBajoElDedo(cajaDe(natural, proporcionDelCuadro, it), puntoX, puntoY, anchoPx, altoPx, radioDeLaManijaPx) }
            // Sin manija, el gesto toma el elemento de más arriba que contiene el punto.
            val elemento = seleccion.takeIf { porSeleccion != null }
                ?: elementos.lastOrNull { el ->
                    puntoDentroDeLaCaja(cajaDe(natural, proporcionDelCuadro, el), puntoX, puntoY, anchoPx, altoPx)
                }
                ?: return null
            val caja = cajaDe(natural, proporcionDelCuadro, elemento)
            val otros = elementos
                .filter { it.id != elemento.id }
                .map { cajaDe(natural, proporcionDelCuadro, it) }
            val guias = GuiasDelSnap.con(otros)
            // Solo al estirar por una esquina se sostienen las alineaciones que ya tenía.
            val alineadas = if (porSeleccion == null || porSeleccion.esLado) emptyList()
            else ResizeAlineado.alineacionesDe(caja, guias)
            val alineados = alineadas.map { it.eje }.toSet()
            val guiasLibres = GuiasDelSnap(
                verticales = if (EjeDeLaGuia.VERTICAL in alineados) emptyList() else guias.verticales,
                horizontales = if (EjeDeLaGuia.HORIZONTAL in alineados) emptyList() else guias.horizontales,
            )
            // The threshold in pixels becomes a fraction of each axis. Example: 12 px on a canvas
            // 1000 px wide gives 0.012 of the width. Null uses 0.012 on both axes.
            return GestoDelLienzo(
                elemento.id,
                porSeleccion ?: Agarre.CENTRO,
                elemento is Marcador,
                natural,
                proporcionDelCuadro,
                caja,
                MarcoDelElemento.sinAire(
                    elemento.lugar,
                    natural.takeIf { elemento is Marcador }, proporcionDelCuadro
                ),
                otros,
                guias,
                alineadas,
                guiasLibres,
                umbralDelImanPx?.let { it / anchoPx } ?: SnapDeElementos.UMBRAL,
                umbralDelImanPx?.let { it / altoPx } ?: SnapDeElementos.UMBRAL,
            )
        }

        /** El recuadro en el que se dibuja el elemento; la proporción natural solo cuenta para los marcadores. */
        private fun cajaDe(natural: Float?, proporcionDelCuadro: Float, elemento: ElementoDeLaCapa): LugarEnElCuadro =
            MarcoDelElemento.dibujado(
                elemento.lugar, natural.takeIf { elemento is Marcador }, proporcionDelCuadro
            )

        /**
         * La esquina del recuadro [caja] más cerca del punto, si está a no más de [radio]
         * píxeles, o null.
         */
        internal fun esquinaBajoElDedo(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radio: Float,
        ): EsquinaDelRecuadro? {
            // Fractions are turned into pixels because the handle radius and the touch point are
            // in pixels.
            val izquierda = caja.x * anchoPx
            val arriba = caja.y * altoPx
            val derecha = izquierda + caja.ancho * anchoPx
            val abajo = arriba + caja.alto * altoPx
            val esquinas = listOf(
                Triple(EsquinaDelRecuadro.SUPERIOR_IZQUIERDA, izquierda, arriba),
                Triple(EsquinaDelRecuadro.SUPERIOR_DERECHA, derecha, arriba),
                Triple(EsquinaDelRecuadro.INFERIOR_IZQUIERDA, izquierda, abajo),
                Triple(EsquinaDelRecuadro.INFERIOR_DERECHA, derecha, abajo),
            )
            val (manija, x, y) = esquinas.minByOrNull { (_, ex, ey) ->
                val dx = ex - puntoX
                val dy = ey - puntoY
                sqrt(dx * dx + dy * dy)
            } ?: return null
            // The distance is recomputed for the chosen corner. A distance exactly equal to the
            // radius still counts as a hit.
            val distancia = sqrt((x - puntoX) * (x - puntoX) + (y - puntoY) * (y - puntoY))
            return manija.takeIf { distancia <= radio }
        }

        /**
         * El lado del recuadro [caja] cuyo punto medio está más cerca del punto, si está a no
         * más de [radio] píxeles, o null. El mismo criterio que [esquinaBajoElDedo].
         */
        internal fun ladoBajoElDedo(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
            radio: Float,
        ): Agarre? {
            val izquierda = caja.x * anchoPx
            val arriba = caja.y * altoPx
            // Side handles sit at the midpoints of the edges. Example: x=0.1 and ancho=0.5 on 1000
            // px give a left edge at 100 and a midpoint at 350.
            val centroX = izquierda + caja.ancho * anchoPx / 2f
            val centroY = arriba + caja.alto * altoPx / 2f
            val lados = listOf(
                Triple(Agarre.LADO_SUPERIOR, centroX, arriba),
                Triple(Agarre.LADO_INFERIOR, centroX, arriba + caja.alto * altoPx),
                Triple(Agarre.LADO_IZQUIERDO, izquierda, centroY),
                Triple(Agarre.LADO_DERECHO, izquierda + caja.ancho * anchoPx, centroY),
            )
            val (agarre, x, y) = lados.minByOrNull { (_, lx, ly) ->
                val dx = lx - puntoX
                val dy = ly - puntoY
                sqrt(dx * dx + dy * dy)
            } ?: return null
            val distancia = sqrt((x - puntoX) * (x - puntoX) + (y - puntoY) * (y - puntoY))
            return agarre.takeIf { distancia <= radio }
        }

        /** Si el punto cae dentro de la caja o sobre su borde. */
        internal fun puntoDentroDeLaCaja(
            caja: LugarEnElCuadro,
            puntoX: Float,
            puntoY: Float,
            anchoPx: Float,
            altoPx: Float,
        ): Boolean {
            val izquierda = caja.x * anchoPx
            val arriba = caja.y * altoPx
            // The ranges are inclusive, so a point on the edge counts as inside.
            return puntoX in izquierda..(izquierda + caja.ancho * anchoPx) &&
                    puntoY in arriba..(arriba + caja.alto * altoPx)
        }
    }
}
