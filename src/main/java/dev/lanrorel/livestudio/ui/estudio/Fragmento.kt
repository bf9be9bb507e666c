package dev.lanrorel.livestudio.ui.estudio

// Un tramo del archivo: un instante inicial y uno final en milisegundos.
data class Fragmento(
    val inicioMs: Long,
    val finMs: Long,
) {
    /**
     * No ordering is enforced. A finMs below inicioMs gives a negative largoMs.
     */
    val largoMs: Long
        get() = finMs - inicioMs
}
