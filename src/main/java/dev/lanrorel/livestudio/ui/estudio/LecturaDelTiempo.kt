package dev.lanrorel.livestudio.ui.estudio

/**
 * # Leer el minutero
 *
 * El resultado de leer un tiempo escrito en una casilla.
 */
sealed interface LecturaDelTiempo {
    /** La casilla está vacía. */
    data object Vacio : LecturaDelTiempo

    /** El número todavía no está completo. */
    data object Incompleto : LecturaDelTiempo

    /** Un tiempo aceptado, en segundos. */
    data class Valido(val segundos: Int) : LecturaDelTiempo

    /** Un tiempo rechazado, con el motivo. */
    data class Invalido(val rechazo: RechazoDelTiempo) : LecturaDelTiempo
}
