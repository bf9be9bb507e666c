package dev.lanrorel.livestudio.core

/** Resultado de [StreamEndpoint.applyTyped]: lo aceptado o la razón del rechazo. */
sealed interface TargetEdit {
    /**
     * Only built after the endpoint passed the publishability check.
     */
    data class Accepted(val endpoint: StreamEndpoint) : TargetEdit
    data class Refused(val error: TargetEditError) : TargetEdit
}
