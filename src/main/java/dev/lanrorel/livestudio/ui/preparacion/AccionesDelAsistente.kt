package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

/**
 * Todas las acciones del asistente, empaquetadas. Un solo `AccionesDelAsistente()` las deja
 * todas en no-op.
 */
data class AccionesDelAsistente(
    val alVolver: () -> Unit = {},
    val alElegirDeporte: (Deporte) -> Unit = {},
    val alAbrirHojaDeEquipos: (LadoDelPartido) -> Unit = {},
    val alAbrirHojaDeLigas: () -> Unit = {},
    val alElegirLiga: (String?) -> Unit = {},
    val alCrearLiga: () -> Unit = {},
    val alElegirEquipo: (String) -> Unit = {},
    val alCrearEquipo: () -> Unit = {},
    val alAlternarGrabar: () -> Unit = {},
    val alAlternarServidor: () -> Unit = {},
    val alEscribirDireccion: (String) -> Unit = {},
    val alElegirCalidad: (CalidadDeVideo) -> Unit = {},
    val alActivar: (Plataforma) -> Unit = {},
    val alDesactivar: (Plataforma) -> Unit = {},
    val alElegirVisibilidad: (VisibilidadDeYoutube) -> Unit = {},
    val alElegirDestinoDeFacebook: (DestinoDeFacebook) -> Unit = {},
    val alElegirVisibilidadDeFacebook: (VisibilidadDeFacebook) -> Unit = {},
    val alEscribirTitulo: (String) -> Unit = {},
    val alEscribirDescripcion: (String) -> Unit = {},
    val alConectar: (Plataforma) -> Unit = {},
    val alDesconectar: (Plataforma) -> Unit = {},
    val alCerrarHoja: () -> Unit = {},
    val alContinuar: () -> Unit = {},
)
