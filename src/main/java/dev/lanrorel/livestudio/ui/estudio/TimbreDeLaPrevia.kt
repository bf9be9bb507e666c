package dev.lanrorel.livestudio.ui.estudio

import java.util.concurrent.atomic.AtomicBoolean

/**
 * El timbre de los cuadros de la vista previa.
 *
 * El timbre sólo suena si no hay ya un pedido pendiente; mientras no se atienda, los demás toques se callan.
 */
class TimbreDeLaPrevia {

    /**
     * compareAndSet makes tocar atomic, so among concurrent calls only one gets true until atender
     * runs.
     */
    private val pendiente = AtomicBoolean(false)

    /** Alguien quiere el cuadro: true sólo si no había ya un pedido pendiente. */
    fun tocar(): Boolean = pendiente.compareAndSet(false, true)

    /** Marca el pedido como atendido: el próximo toque vuelve a sonar. */
    fun atender() {
        pendiente.set(false)
    }
}
