/*
 * Lays out a league's editable fields in one full-width column spaced by Espacio.md: a name text
 * field, a tappable sport row, an optional team-count row and an optional scenes row. The caller
 * holds all state. Name, sport and team count arrive as plain values, and every change or tap goes
 * back out through the callbacks, so the composable keeps nothing of its own.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.SportsCricket
import androidx.compose.material.icons.outlined.Theaters
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * Los campos de una liga: nombre, deporte y, si se piden, cuántos equipos
 * lleva. La fila de escenas solo aparece cuando hay con qué abrirlas.
 */
@Composable
fun CamposDeLiga(
    nombre: String,
    alCambiarNombre: (String) -> Unit,
    deporte: String,
    equipos: Int,
    alAbrirDeporte: () -> Unit,
    modificador: Modifier = Modifier,
    mostrarEquipos: Boolean = true,
    alAbrirEscenas: (() -> Unit)? = null,
) {
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        // The same field_name string serves as both the hint and the accessible name.
        CampoDeEditor(
            valor = nombre,
            alCambiar = alCambiarNombre,
            pista = stringResource(R.string.field_name),
            nombre = stringResource(R.string.field_name),
        )

        // The title is kept in a value because it is shown and also fed into the accessible label,
        // which joins the title and the current sport.
        val tituloDeporte = stringResource(R.string.field_sport)
        FilaDeLigas(
            titulo = tituloDeporte,
            detalle = deporte,
            insignia = { Icon(Icons.Outlined.SportsCricket, contentDescription = null) },
            nombreAccesible = stringResource(R.string.campo_con_valor, tituloDeporte, deporte),
            alTocar = alAbrirDeporte,
        )

        if (mostrarEquipos) {
            // Unlike the other rows, the team-count row gets no tap action and no accessible name,
            // and equipos is formatted through liga_equipos_cuenta.
            FilaDeLigas(
                titulo = stringResource(R.string.library_teams),
                detalle = stringResource(R.string.liga_equipos_cuenta, equipos),
                insignia = { Icon(Icons.Outlined.Dns, contentDescription = null) },
            )
        }

        // With no callback there is nothing to open, so the row is left out, and the check also
        // smart-casts alAbrirEscenas to non-null.
        if (alAbrirEscenas != null) {
            FilaDeLigas(
                titulo = stringResource(R.string.escenas_de_la_liga_titulo),
                detalle = stringResource(R.string.liga_escenas_detalle),
                insignia = { Icon(Icons.Outlined.Theaters, contentDescription = null) },
                nombreAccesible = stringResource(R.string.cd_liga_escenas),
                alTocar = alAbrirEscenas,
            )
        }
    }
}
