/*
 * Form for creating a league: the user types a name and picks a sport, and the result goes to
 * alCrear. Name, sport, the validation message id and whether the sport sheet is open are
 * remembered per composition, seeded once from inicial. Color and style are passed through
 * unchanged. Editing the name or choosing a sport clears the message, and the save button runs
 * crear, which validates before calling back.
 */
package dev.lanrorel.livestudio.ui.biblioteca

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.biblioteca.comunes.AvisoDeFalta
import dev.lanrorel.livestudio.ui.biblioteca.comunes.BotonPrincipalDeBiblioteca
import dev.lanrorel.livestudio.ui.biblioteca.ligas.CamposDeLiga
import dev.lanrorel.livestudio.ui.biblioteca.ligas.EncabezadoDeLigas
import dev.lanrorel.livestudio.ui.biblioteca.ligas.HojaDeDeporte
import dev.lanrorel.livestudio.ui.biblioteca.ligas.MedidasDeLigas
import dev.lanrorel.livestudio.ui.biblioteca.ligas.nombreDelDeporte
import dev.lanrorel.livestudio.ui.biblioteca.ligas.opcionesDeDeporte
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.PaletaDeLiga

/**
 * Pantalla para crear una liga nueva. [inicial] da los valores de partida:
 * nombre, color, estilo y deporte. Si no trae color se usa el primero de la paleta.
 */
@Composable
fun PantallaLigaNueva(
    alVolver: () -> Unit,
    alCrear: (DatosDeLigaNueva) -> Unit,
    inicial: DatosDeLigaNueva = DatosDeLigaNueva(),
    equipos: Int = 0,
    mostrarEquipos: Boolean = false,
    alAbrirEscenas: (() -> Unit)? = null,
) {
    // Seeded from inicial only on first composition; later changes to inicial do not reset it.
    var nombre by remember { mutableStateOf(inicial.nombre) }
    // Not remembered, so it is recomputed from inicial on every recomposition, falling back to the
    // first palette option's argb when inicial has no color.
    val colorBase = inicial.colorBase ?: PaletaDeLiga.opciones.first().argb
    var deporte by remember { mutableStateOf(inicial.deporte) }
    // String resource id of the message shown under the fields; null means no message.
    var motivo by remember { mutableStateOf<Int?>(null) }
    // Controls whether HojaDeDeporte is composed at all.
    var hojaAbierta by remember { mutableStateOf(false) }

    // Trims the name before checking it, so "  Liga A " is saved as "Liga A" while "   " trims to
    // empty, sets the missing-name message and never reaches alCrear.
    fun crear() {
        val limpio = nombre.trim()
        if (limpio.isEmpty()) {
            motivo = R.string.liga_falta_nombre
            return
        }
        // Estilo is taken straight from inicial because nothing on this screen edits it.
        alCrear(
            DatosDeLigaNueva(
                nombre = limpio,
                colorBase = colorBase,
                estilo = inicial.estilo,
                deporte = deporte,
            ),
        )
    }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(
                        start = MedidasDeLigas.margen,
                        top = MedidasDeLigas.aireDeArriba,
                        end = MedidasDeLigas.margen,
                        bottom = MedidasDeLigas.aireDeAbajo,
                    ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start,
        ) {
        EncabezadoDeLigas(stringResource(R.string.scene_show_league), alVolver)

        // weight(1f) gives the scrolling fields all height left over after the header, which keeps
        // the save button pinned below them.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start,
        ) {
            CamposDeLiga(
                nombre = nombre,
                alCambiarNombre = { nombre = it; motivo = null },
                deporte = nombreDelDeporte(deporte),
                equipos = equipos,
                alAbrirDeporte = { hojaAbierta = true },
                mostrarEquipos = mostrarEquipos,
                alAbrirEscenas = alAbrirEscenas,
            )
            // The message appears only while motivo is non-null, and any edit to the name or sport
            // clears it.
            motivo?.let { AvisoDeFalta(stringResource(it)) }
        }
        // Always enabled; an empty name is reported through motivo instead of disabling the
        // button.
        BotonPrincipalDeBiblioteca(
            texto = stringResource(R.string.action_save),
            habilitado = true,
            alTocar = ::crear,
        )
        }
        // Composed inside the Box after the Column, so the sheet draws over the form; choosing a
        // sport also clears motivo.
        if (hojaAbierta) {
            HojaDeDeporte(
                opciones = opcionesDeDeporte(),
                elegido = deporte,
                alElegir = { deporte = it; motivo = null },
                alCerrar = { hojaAbierta = false },
            )
        }
    }
}
