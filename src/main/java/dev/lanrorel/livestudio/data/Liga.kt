package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.EstiloMarcador

/** Una liga: su nombre, su deporte, sus equipos y las escenas que arma para esa liga. */
data class Liga(
    val id: String,
    val nombre: String,
    val colorBase: Int,
    val deporte: Deporte = Deporte.porDefecto,
    /** El estilo con el que se muestra el marcador de la liga. */
    val estiloMarcador: EstiloMarcador = EstiloMarcador.BARRA,
    val escenas: List<EscenaDeLiga> = emptyList(),
    val equipos: List<Equipo> = emptyList(),
    val destinosPorDefecto: List<String> = emptyList(),
) {
    /**
     * Deja a todos sus [equipos] con el deporte de la liga.
     *
     * Si todos ya lo tienen, devuelve la misma liga.
     */
    fun conElDeporteDeSuLiga(): Liga =
        if (equipos.all { it.deporte == deporte }) this
        else copy(equipos = equipos.map { it.copy(deporte = deporte) })
}
