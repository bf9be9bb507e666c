package dev.lanrorel.livestudio.ui.componentes

import androidx.compose.ui.graphics.vector.ImageVector
import dev.lanrorel.livestudio.R

/**
 * Los destinos de primer nivel de la app, con su etiqueta y su ícono.
 */
enum class DestinoDeLaApp(val etiqueta: Int, val grafico: ImageVector) {
    /**
     * etiqueta is a string resource id, not the text itself.
     */
    TRANSMITIR(R.string.nav_stream, iconoDeTransmitir),
    EQUIPOS(R.string.nav_teams, iconoDeEquipos),
    LIGAS(R.string.nav_leagues, iconoDeLigas),
}
