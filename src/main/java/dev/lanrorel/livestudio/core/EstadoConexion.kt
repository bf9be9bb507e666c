package dev.lanrorel.livestudio.core

/** Qué está pasando con la transmisión desde el punto de vista del operador. */
enum class EstadoConexion {
    /** Sin emisión pedida. */
    FUERA,

    /** Conectando, todavía sin salir al aire. */
    CONECTANDO,

    /** Emitiendo. */
    AL_AIRE,

    /** La emisión sigue pedida pero se perdió la conexión. */
    SIN_CONEXION,

    /** Solo graba. */
    GRABANDO,
}
