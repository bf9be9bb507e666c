/*
 * Shows the library screen for the current destination and lets team creation proceed only when at
 * least one league exists. When the teams screen asks for a new team and there are no leagues, a
 * notice sheet opens instead. Choosing to create a league from that sheet closes it, marks team
 * creation as pending and calls the league callback. An effect watching that pending flag and the
 * league count then resumes team creation once a league appears.
 */
package dev.lanrorel.livestudio.ui.biblioteca

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import dev.lanrorel.livestudio.ui.biblioteca.equipos.HojaDeAvisoDeEquipoSinLiga
import dev.lanrorel.livestudio.ui.biblioteca.equipos.ModeloDeEquipos
import dev.lanrorel.livestudio.ui.biblioteca.equipos.PantallaEquipos
import dev.lanrorel.livestudio.ui.biblioteca.ligas.ModeloDeLigas
import dev.lanrorel.livestudio.ui.biblioteca.ligas.PantallaLigas
import dev.lanrorel.livestudio.ui.componentes.DestinoDeLaApp

/**
 * The Library switches between its top-level areas (teams / leagues) according
 * to [destino].
 */
@Suppress("LongParameterList")
@Composable
fun ContenidoDeLaBiblioteca(
    destino: DestinoDeLaApp,
    equipos: ModeloDeEquipos,
    ligas: ModeloDeLigas,
    alAbrirEquipo: (String) -> Unit,
    alCrearEquipo: () -> Unit,
    alAbrirLiga: (String) -> Unit,
    alCrearLiga: () -> Unit,
) {
    // Controls the no-league notice sheet, which is drawn over whichever screen is showing.
    var avisoDeLigaAbierto by remember { mutableStateOf(false) }

    // Set when the user leaves the notice to create a league; once a league
    // exists, team creation continues.
    var esperandoLaLiga by remember { mutableStateOf(false) }

    // Keyed on the league count so the effect reruns when a league is added: if the count goes
    // from 0 to 1 while waiting, the flag is cleared before alCrearEquipo runs, so it fires only
    // once.
    LaunchedEffect(esperandoLaLiga, ligas.ligas.size) {
        if (esperandoLaLiga && ligas.ligas.isNotEmpty()) {
            esperandoLaLiga = false
            alCrearEquipo()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // With no league, "Create Team" shows the league notice instead of
        // opening the team editor.
        when (destino) {
            DestinoDeLaApp.EQUIPOS -> PantallaEquipos(
                modelo = equipos,
                alAbrirEquipo = alAbrirEquipo,
                alCrearEquipo = {
                    if (ligas.ligas.isEmpty()) {
                        avisoDeLigaAbierto = true
                    } else {
                        alCrearEquipo()
                    }
                },
            )
            DestinoDeLaApp.LIGAS -> PantallaLigas(
                modelo = ligas,
                alAbrirLiga = alAbrirLiga,
                alCrearLiga = alCrearLiga,
            )
            // The broadcast destination draws nothing in this area.
            DestinoDeLaApp.TRANSMITIR -> Unit
        }

        if (avisoDeLigaAbierto) {
            // Closing the sheet only hides it; the pending flag is set only through the
            // create-league action.
            HojaDeAvisoDeEquipoSinLiga(
                alCrearLiga = {
                    avisoDeLigaAbierto = false
                    esperandoLaLiga = true
                    alCrearLiga()
                },
                alCerrar = { avisoDeLigaAbierto = false },
            )
        }
    }
}
