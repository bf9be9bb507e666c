package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento

/**
 * Buffer de la repetición: segmentos cerrados, goles marcados y
 * retenciones que impiden descartar lo viejo.
 */
interface BufferDeRepeticion {
    val largoMs: Long

    fun cerrarSegmento(ahoraMs: Long, nombre: String)

    fun tomasPara(fragmento: Fragmento): List<Toma>

    fun marcarGol(enMs: Long)

    fun golesVigentes(ahoraMs: Long): List<Long>

    /**
     * Each retener must be paired with a soltar. While any remains open, old segments are not
     * discarded.
     */
    fun retener()

    fun soltar(ahoraMs: Long)

    fun segmentos(): List<Segmento>

    fun golesMs(): List<Long>

    fun fronteraMs(): Long?
}
