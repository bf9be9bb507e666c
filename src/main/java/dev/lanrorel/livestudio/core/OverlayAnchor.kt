package dev.lanrorel.livestudio.core

/**
 * Dónde se ancla una etiqueta: una esquina del overlay, o al centro.
 *
 * [firstFree] recorre el orden de declaración y devuelve la primera ancla que no está en
 * [taken]; si están todas ocupadas, elige con `taken.size % cantidad de anclas`, así que no
 * explota nunca.
 */
enum class OverlayAnchor {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER;

    companion object {
        fun firstFree(taken: Collection<OverlayAnchor>): OverlayAnchor {
            val all = entries
            // taken.size counts duplicates. With all five taken, the result is TOP_LEFT; seven
            // entries give BOTTOM_LEFT.
            return all.firstOrNull { it !in taken } ?: all[taken.size % all.size]
        }
    }
}
