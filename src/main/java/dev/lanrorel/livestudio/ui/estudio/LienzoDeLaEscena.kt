package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.ui.AvisosDeLaCapa
import dev.lanrorel.livestudio.ui.CapaGuardada
import dev.lanrorel.livestudio.ui.DatosMarcador
import dev.lanrorel.livestudio.ui.EstiloMarcadorGuardado
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import dev.lanrorel.livestudio.ui.OverlayViewBinder
import dev.lanrorel.livestudio.ui.ligaAlAireDeLaApp

/**
 * Lienzo de una escena, con sus elementos propios y la orientación (vertical u horizontal)
 * en que se edita. La capa se guarda por escena, liga y orientación; el estilo del
 * marcador es uno solo para las tres escenas y todas las orientaciones.
 *
 * [alGirarLaVentana] se avisa cada vez que la orientación del lienzo cambia, con `true`
 * si pasa a horizontal, para que el padre gire la ventana a juego.
 */
@Composable
fun LienzoDeLaEscena(
    escena: Escena,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
    liga: String? = null,
    alGirarLaVentana: (Boolean) -> Unit = {},
) {
    val contexto = LocalContext.current
    val preferencias = remember(contexto) {
        contexto.getSharedPreferences(contexto.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    }
    val orientacionGuardada = remember(preferencias) {
        OrientacionGuardada(preferencias, contexto)
    }
    // La orientación guardada se vuelve a leer al cambiar de escena o de liga.
    var orientacion by remember(escena, liga) { mutableStateOf(orientacionGuardada.leer()) }
    val guardada = remember(preferencias, escena, liga, orientacion) {
        CapaGuardada(preferencias, contexto, escena, liga, orientacion)
    }
    // El estilo del marcador no depende de la escena ni de la orientación, así que se
    // guarda aparte.
    val estiloGuardado = remember(preferencias, liga) {
        EstiloMarcadorGuardado(preferencias, contexto, liga)
    }
    // Keyed like guardada, so a new scene, league or orientation reopens the layer saved for that
    // combination, not the one on screen.
    var capa by remember(escena, liga, orientacion) { mutableStateOf(guardada.abrirParaEditar()) }
    // Keyed only on the league, so the style stays the same across scenes and orientations.
    var ajustesDelMarcador by remember(liga) { mutableStateOf(estiloGuardado.leer()) }
    // Con un partido guardado el marcador muestra sus datos; sin él, un marcador de
    // muestra con los equipos de la liga.
    val marcadorEnElLienzo = remember(ajustesDelMarcador, preferencias, liga) {
        val binder = OverlayViewBinder(contexto)
        // From here on, liga means the league object, which may be null, and no longer the key.
        val liga = ligaAlAireDeLaApp(contexto).liga(liga)
        val delPartido = preferencias
            .getString(contexto.getString(R.string.partido_key), null)
            ?.let(MatchStateCodec::decode)
            ?.let { DatosMarcador.de(it.variables(System.currentTimeMillis())) }
        val datos = delPartido
            ?: MarcadorDeMuestra.datos(
                local = liga?.equipos?.getOrNull(0)?.nombre,
                visitante = liga?.equipos?.getOrNull(1)?.nombre,
                localPorDefecto = contexto.getString(R.string.team_home),
                visitantePorDefecto = contexto.getString(R.string.team_away),
                periodo = liga?.deporte?.periodos?.firstOrNull() ?: Deporte.porDefecto.periodos.first(),
            )
        // Los equipos salen del partido guardado o, sin él, de la liga.
        val equipos = if (delPartido != null) {
            binder.equiposDelMarcador(delPartido)
        } else {
            binder.equiposDeLaLiga(liga)
        }
        MarcadorEnElLienzo(datos, equipos, ajustesDelMarcador)
    }
    // Reabre el lienzo al cambiar de liga, de escena o de orientación: las capas no se
    // mezclan entre ellas.
    key(liga, escena, orientacion) {
        // Las etiquetas de la escena ("En vivo", "En espera", "Final") son recursos de texto.
        val etiquetaDeEscena = stringResource(nombreDeLaEscena(escena))
        LienzoDeLosElementos(
            capa = capa,
            orientacion = orientacion,
            alCambiarLaCapa = { nueva ->
                capa = nueva
                guardada.guardarEnLasDosVariantes(nueva)
                AvisosDeLaCapa.avisar(liga, escena)
            },
            alCerrar = alCerrar,
            modificador = modificador,
            marcador = marcadorEnElLienzo,
            alCambiarLosAjustesDelMarcador = { nuevo ->
                ajustesDelMarcador = nuevo
                estiloGuardado.guardar(nuevo)
            },
            nombreDeLaEscena = etiquetaDeEscena,
            alCambiarOrientacion = { nueva ->
                if (nueva != orientacion) {
                    // Setting orientacion first rekeys guardada and capa, so the layer for the new
                    // orientation loads. The inequality check keeps the window from turning and
                    // the preference from being rewritten when the orientation is unchanged.
                    orientacion = nueva
                    alGirarLaVentana(nueva.esHorizontal)
                    orientacionGuardada.guardar(nueva)
                }
            },
        )
    }
}

/**
 * The when is exhaustive, so a new scene value will not compile until it has a label here.
 */
private fun nombreDeLaEscena(escena: Escena): Int = when (escena) {
    Escena.EN_VIVO -> R.string.lienzo_escena_en_vivo
    Escena.ESPERA -> R.string.lienzo_escena_espera
    Escena.FINAL -> R.string.lienzo_escena_final
}
