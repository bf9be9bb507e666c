package dev.lanrorel.livestudio.core

/** Cómo se acomodan los dos equipos en el marcador. */
enum class EstiloMarcador {
    BARRA,

    COMPACTA,

    DOS_RENGLONES,
}
