package dev.lanrorel.livestudio.ui

import android.content.Context

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.PlantillasDePlaca

/**
 * The when has no else branch, so every new Escena value must get a string resource here or this
 * will not compile.
 */
fun nombreDeEscena(escena: Escena): Int = when (escena) {
    Escena.EN_VIVO -> R.string.escena_en_vivo
    Escena.ESPERA -> R.string.escena_espera
    Escena.FINAL -> R.string.escena_final
}

/**
 * Cartel y detalle de la placa de espera / final. Los textos propios de la liga del partido
 * ganan; si están vacíos se usan los de fábrica, así la placa nunca sale en blanco.
 *
 * [Escena.EN_VIVO] no trae cartel y su detalle queda vacío.
 */
fun plantillasDePlaca(escena: Escena, contexto: Context): PlantillasDePlaca {
    // Returns before the league lookup, so EN_VIVO never reads league texts.
    if (escena == Escena.EN_VIVO) return PlantillasDePlaca(null, "")
    val partido = ligaDelPartidoAlAire(contexto)
    val propias = partido.escena(escena)
    val (tituloFabrica, detalleFabrica) = fabricaDe(escena, contexto)
    return PlantillasDePlaca(
        propias?.titulo?.takeIf { it.isNotBlank() } ?: tituloFabrica,
        propias?.detalle?.takeIf { it.isNotBlank() } ?: detalleFabrica,
    )
}

/** Los textos de fábrica del cartel y el detalle de cada placa. */
private fun fabricaDe(escena: Escena, contexto: Context): Pair<String, String> = when (escena) {
    Escena.EN_VIVO -> "" to ""
    Escena.ESPERA -> contexto.getString(R.string.placa_espera_titulo) to
        contexto.getString(R.string.placa_espera_detalle)
    Escena.FINAL -> contexto.getString(R.string.placa_final_titulo) to
        contexto.getString(R.string.placa_final_detalle)
}
