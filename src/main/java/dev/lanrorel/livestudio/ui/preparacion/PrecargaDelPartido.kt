package dev.lanrorel.livestudio.ui.preparacion

/**
 * Lo precargado para armar un partido parecido a otro: qué `ARMADO` resume el cruce y en qué
 * `LIGA` se jugó.
 */
data class PrecargaDelPartido(
    /** La liga del partido anterior; `null` si no tenía. */
    val ligaId: String?,
    /** El `ARMADO` del partido anterior. */
    val armado: ArmadoDelPartido,
)
