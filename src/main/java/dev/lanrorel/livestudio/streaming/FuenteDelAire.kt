package dev.lanrorel.livestudio.streaming

/** Lo que hoy está al aire: la cámara o un archivo. */
enum class FuenteDelAire {
    /**
     * Adding a value breaks every exhaustive when over this enum until it is handled.
     */
    CAMARA, ARCHIVO,
}
