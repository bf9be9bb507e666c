package dev.lanrorel.livestudio.ui.preparacion

import androidx.annotation.StringRes
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Deporte

/** El título del encabezado para cada paso; null = sin título. */
@StringRes
internal fun tituloDeEncabezado(paso: PasoDelAsistente): Int? = when (paso) {
    // DEPORTE and PARTIDO share the same header title.
    PasoDelAsistente.DEPORTE -> R.string.nav_stream
    PasoDelAsistente.PARTIDO -> R.string.nav_stream
    PasoDelAsistente.DESTINOS -> null
}

/**
 * This when has no else, so a new Deporte value needs a branch here to compile.
 */
@StringRes
internal fun nombreDeDeporte(deporte: Deporte): Int = when (deporte) {
    Deporte.FUTBOL -> R.string.sport_football
}

/** El nombre de cada lado del partido: local o visitante. */
@StringRes
internal fun nombreDeLado(lado: LadoDelPartido): Int = when (lado) {
    LadoDelPartido.LOCAL -> R.string.team_home
    LadoDelPartido.VISITANTE -> R.string.team_away
}

/**
 * The prompt for choosing a side's team, apart from the side's plain name.
 */
@StringRes
internal fun nombreDeElegirParaElLado(lado: LadoDelPartido): Int = when (lado) {
    LadoDelPartido.LOCAL -> R.string.asistente_elegir_local
    LadoDelPartido.VISITANTE -> R.string.asistente_elegir_visitante
}
