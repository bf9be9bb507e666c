/*
 * Lays out the scoreboard from its style, data, teams and cells, then reduces that layout to one
 * width-to-height ratio.
 */
package dev.lanrorel.livestudio.ui.estudio

import android.content.Context

import dev.lanrorel.livestudio.ui.MarcadorCompose

import kotlinx.coroutines.CoroutineScope

/** La proporción ancho/alto del marcador dispuesto; 0 si no tiene alto. */
internal class ProporcionDelMarcador(
    private val contexto: Context,
    private val marcador: MarcadorEnElLienzo,
) {
    suspend operator fun invoke(scope: CoroutineScope): Float {
        val disposicion = MarcadorCompose.disponer(
            contexto, marcador.ajustes.estilo, marcador.datos,
            equipos = marcador.equipos, celdas = marcador.ajustes.celdas,
        )
        // Checking the height first avoids dividing by zero; a 300 by 100 layout gives 3.0.
        return if (disposicion.alto > 0) disposicion.ancho / disposicion.alto.toFloat() else 0f
    }
}
