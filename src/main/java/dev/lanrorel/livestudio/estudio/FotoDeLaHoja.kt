package dev.lanrorel.livestudio.estudio

/** Lo que el tiempo del partido aporta a la hoja: la frontera, el margen disponible y los goles. */
internal data class FotoDeLaHoja(val fronteraMs: Long?, val disponible: LongRange?, val golesMs: List<Long>)
