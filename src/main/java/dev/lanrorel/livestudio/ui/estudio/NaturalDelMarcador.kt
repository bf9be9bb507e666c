package dev.lanrorel.livestudio.ui.estudio

import android.content.Context

import dev.lanrorel.livestudio.ui.MarcadorCompose

/**
 * Proporción natural (ancho entre alto) del marcador con su estilo, datos, equipos y celdas.
 *
 * Devuelve null si el marcador dispuesto no tiene alto.
 */
internal suspend fun naturalDelMarcador(contexto: Context, marcador: MarcadorEnElLienzo): Float? {
    val disposicion = MarcadorCompose.disponer(
        contexto,
        marcador.ajustes.estilo,
        marcador.datos,
        equipos = marcador.equipos,
        celdas = marcador.ajustes.celdas,
    )
    // Converting the height to Float keeps the fraction: a 300 by 200 layout gives 1.5, not 1.
    return if (disposicion.alto > 0) disposicion.ancho / disposicion.alto.toFloat() else null
}
