package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento

/**
 * Clave comparable por valor: el fragmento y la frontera del
 * buffer.
 */
internal data class ClaveDeLosTramos(val fragmento: Fragmento, val fronteraMs: Long)
