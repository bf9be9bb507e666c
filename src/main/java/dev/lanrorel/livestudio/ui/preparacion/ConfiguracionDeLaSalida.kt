package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.ParPaginaFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

/** Lo que se arma sobre el destino ya elegido. */
sealed interface ConfiguracionDeLaSalida {

    /** El destino no necesita configuración extra. */
    data object Ninguna : ConfiguracionDeLaSalida

    /** Destino, páginas y visibilidad para transmitir a Facebook. */
    data class Facebook(
        val destino: DestinoDeFacebook,
        val paginas: List<ParPaginaFacebook>,
        val visibilidad: VisibilidadDeFacebook,
    ) : ConfiguracionDeLaSalida

    /**
     * YouTube takes only visibility, with no destination or page list as Facebook has.
     */
    data class Youtube(val visibilidad: VisibilidadDeYoutube) : ConfiguracionDeLaSalida
}
