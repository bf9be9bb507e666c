package dev.lanrorel.livestudio.streaming

/** El tipo de fallo de una emisión. */
enum class FalloDeEmision {
    /** El otro lado cerró la publicación. */
    PUBLICACION_TERMINADA,

    /** Se cayó a media emisión, o no se pudo clasificar el fallo. */
    EMISION_CAIDA,

    /** El servidor no contestó o no se pudo llegar a él. */
    CONEXION_RECHAZADA,
}
