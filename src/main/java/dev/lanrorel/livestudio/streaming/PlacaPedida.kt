package dev.lanrorel.livestudio.streaming

import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.ui.EscenaAlAire

/**
 * Una placa solicitada junto con la escena con la que se presenta.
 */
data class PlacaPedida(val placa: Placa, val escena: EscenaAlAire) {
    /** El mismo pedido con otra escena. */
    fun conLaEscena(otra: EscenaAlAire): PlacaPedida = copy(escena = otra)

    /**
     * A null placa yields no request at all, so a PlacaPedida always carries a placa.
     */
    companion object {
        /** El pedido de la placa (o nulo si no hay placa), con su escena. */
        fun de(placa: Placa?, escena: EscenaAlAire): PlacaPedida? =
            placa?.let { PlacaPedida(it, escena) }
    }
}
