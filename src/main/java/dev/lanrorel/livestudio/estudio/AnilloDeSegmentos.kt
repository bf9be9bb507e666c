package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento

/**
 * El anillo de la repetición: guarda los segmentos cerrados de los
 * últimos [largoMs] y borra los más viejos con [borrar]. Mientras
 * haya retenciones no se descarta nada.
 */
class AnilloDeSegmentos(
    override val largoMs: Long = LARGO_POR_DEFECTO_MS,
    private val borrar: (Segmento) -> Unit = {},
) : BufferDeRepeticion {
    // Null until the first cut. That first call only records the start and closes no segment.
    private var abiertoDesdeMs: Long? = null
    private val cerrados = mutableListOf<Segmento>()
    private var retenciones = 0
    private val goles = mutableListOf<Long>()

    // All public methods lock on this instance. Lists go out as copies, so callers never see later
    // changes.
    @Synchronized
    override fun segmentos(): List<Segmento> = cerrados.toList()

    @Synchronized
    override fun golesMs(): List<Long> = goles.toList()

    @Synchronized
    override fun fronteraMs(): Long? = cerrados.lastOrNull()?.hastaMs

    /** Suma una retención: no se descarta nada mientras dure. */
    @Synchronized
    override fun retener() {
        retenciones++
    }

    /** Suelta una retención; al soltar la última, descarta lo viejo. */
    @Synchronized
    override fun soltar(ahoraMs: Long) {
        // An extra soltar with no retener is ignored, so the count never goes negative.
        if (retenciones == 0) return
        retenciones--
        if (retenciones == 0) descartarLoViejo(ahoraMs)
    }

    /** Anota un gol en el instante dado. */
    @Synchronized
    override fun marcarGol(enMs: Long) {
        goles.add(enMs)
    }

    @Synchronized
    override fun cerrarSegmento(ahoraMs: Long, nombre: String) {
        val desde = abiertoDesdeMs
        if (desde == null) {
            abiertoDesdeMs = ahoraMs // primer corte: solo se marca la hora
        } else if (ahoraMs > desde) {
            cerrados.add(Segmento(nombre, desde, ahoraMs))
            abiertoDesdeMs = ahoraMs
        }
        // Runs even on the first cut. It does nothing while there are retentions.
        descartarLoViejo(ahoraMs)
    }

    /**
     * Las tomas del clip: solo los segmentos que el rango toca,
     * recortados a sus bordes, en orden.
     */
    @Synchronized
    override fun tomasPara(fragmento: Fragmento): List<Toma> {
        // The fragment ends may come reversed, so they are ordered here.
        val desde = minOf(fragmento.inicioMs, fragmento.finMs)
        val hasta = maxOf(fragmento.inicioMs, fragmento.finMs)
        if (hasta <= desde) return emptyList()
        return cerrados.mapNotNull { segmento ->
            val desdeDeLaToma = maxOf(segmento.desdeMs, desde)
            val hastaDeLaToma = minOf(segmento.hastaMs, hasta)
            if (hastaDeLaToma > desdeDeLaToma) Toma(segmento, desdeDeLaToma, hastaDeLaToma) else null
        }
    }

    /** Los goles dentro de la ventana de [largoMs] que termina en [ahoraMs]. */
    @Synchronized
    override fun golesVigentes(ahoraMs: Long): List<Long> {
        // The window is (piso, ahoraMs]. With largo 90000 and ahora 100000, a goal at 10000 is out
        // and one at 10001 is in.
        val piso = ahoraMs - largoMs
        return goles.filter { it > piso && it <= ahoraMs }
    }

    /** Borra los segmentos que ya quedaron fuera de la ventana. */
    private fun descartarLoViejo(ahoraMs: Long) {
        if (retenciones > 0) return
        val piso = ahoraMs - largoMs
        // Segments are kept in time order, so the loop stops at the first one still inside. A
        // segment ending exactly at piso is dropped.
        while (cerrados.isNotEmpty() && cerrados.first().hastaMs <= piso) {
            borrar(cerrados.removeAt(0))
        }
    }

    companion object {
        const val LARGO_POR_DEFECTO_MS = 90_000L
    }
}
