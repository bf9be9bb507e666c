package dev.lanrorel.livestudio.core

import kotlin.math.min

/**
 * Medición de huecos para el editor: mientras se arrastra un objeto, reporta
 * por eje el hueco libre más chico hacia los demás objetos.
 *
 * Candidatos = huecos mayores que 0 y no mayores que el alcance; por eje gana
 * el más cercano. Coordenadas normalizadas (px ÷ tamaño del cuadro).
 */
object MedidasDelArrastre {
    /** Qué tan lejos mirar, en fracción del cuadro. */
    const val ALCANCE = 0.2f

    /**
     * Medidas alrededor del [arrastrado]: a lo más una por eje (el hueco más
     * chico), todas > 0. Con [alcance] <= 0 no hay medidas.
     */
    fun alrededor(
        arrastrado: LugarEnElCuadro,
        otros: List<LugarEnElCuadro>,
        alcance: Float = ALCANCE,
    ): List<MedidaDelArrastre> {
        // A non-positive reach would admit no gap above 0 anyway; this returns before measuring
        // any boxes.
        if (alcance <= 0f) return emptyList()
        // A box that touches the dragged one yields distance 0 and is dropped by the > 0 filter. A
        // box compared with itself overlaps and yields null.
        val huecoHorizontal = otros.mapNotNull { franjaHorizontal(arrastrado, it) }
            .filter { it.distancia in (0f..alcance) && it.distancia > 0f }
            .minByOrNull { it.distancia }
        val huecoVertical = otros.mapNotNull { franjaVertical(arrastrado, it) }
            .filter { it.distancia in (0f..alcance) && it.distancia > 0f }
            .minByOrNull { it.distancia }
        // At most two results, with the horizontal gap first. E.g. right edge 0.3 and neighbour
        // left edge 0.4 gives a 0.1 gap, shown as 10%.
        return listOfNotNull(huecoHorizontal, huecoVertical)
    }

    /** Hueco LIBRE horizontal (línea vertical) entre dos cajas, o null si se alcanzan. */
    private fun franjaHorizontal(a: LugarEnElCuadro, b: LugarEnElCuadro): MedidaDelArrastre? {
        val aDer = a.x + a.ancho
        val bDer = b.x + b.ancho
        // Cajas que se solapan (o una contenida en otra): se alcanzan — sin hueco.
        val desde = min(aDer, bDer)
        val hasta = maxOf(a.x, b.x)
        // Touching edges (hasta == desde) still pass here with distance 0. The caller's filter
        // removes them.
        if (hasta < desde) return null
        return MedidaDelArrastre(EjeDeLaGuia.VERTICAL, desde, hasta)
    }

    /** Hueco LIBRE vertical (línea horizontal) entre dos cajas, o null si se alcanzan. */
    private fun franjaVertical(a: LugarEnElCuadro, b: LugarEnElCuadro): MedidaDelArrastre? {
        val aAbajo = a.y + a.alto
        val bAbajo = b.y + b.alto
        val desde = min(aAbajo, bAbajo)
        val hasta = maxOf(a.y, b.y)
        if (hasta < desde) return null
        return MedidaDelArrastre(EjeDeLaGuia.HORIZONTAL, desde, hasta)
    }
}
