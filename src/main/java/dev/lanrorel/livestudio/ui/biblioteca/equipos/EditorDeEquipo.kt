/*
 * Composable team editor that keeps the form's state locally and passes the result to the caller
 * only through its callbacks. From that state and its parameters, each recomposition works out the
 * crest, league and color to show. `guardar` checks the name first, then the league, and only then
 * builds a `DatosDeEquipo` for `alGuardar`. The color sheet, league sheet and delete dialog are
 * drawn over the form inside the same `Box`. The crest flow calls `alElegirLogo` first, and reads
 * `alEscudoElegido` only after it returns true.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.ui.biblioteca.DatosDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.comunes.AvisoDeFalta
import dev.lanrorel.livestudio.ui.biblioteca.comunes.BotonPrincipalDeBiblioteca
import dev.lanrorel.livestudio.ui.biblioteca.comunes.SelectorDeImagen
import dev.lanrorel.livestudio.ui.theme.Espacio

// Un equipo: el escudo, su nombre, su liga y sus colores. La acción principal
// queda fija abajo; si falta algo para guardar, la razón se muestra como aviso
// debajo de los campos.
@Composable
fun EditorDeEquipo(
    titulo: String,
    inicial: DatosDeEquipo,
    logo: Bitmap?,
    alVolver: () -> Unit,
    alGuardar: (DatosDeEquipo) -> Unit,
    alElegirLogo: (ByteArray) -> Boolean,
    alQuitarLogo: () -> Unit,
    alEscudoElegido: (() -> Bitmap?)? = null,
    alBorrar: (() -> Unit)? = null,
    ligas: List<LigaParaElEquipo> = emptyList(),
    ligaElegidaId: String? = null,
    alElegirLiga: ((String) -> Unit)? = null,
) {
    // `remember` has no key here, so the name comes from `inicial` only on first composition. A
    // later `inicial` does not reset the field.
    var nombre by remember { mutableStateOf(inicial.nombre) }
    // Holds a string resource id for the warning under the fields; null hides it. Editing the name
    // or picking an accepted crest clears it.
    var falta by remember { mutableStateOf<Int?>(null) }
    var hoja by remember { mutableStateOf(false) }
    var hojaDeLiga by remember { mutableStateOf(false) }
    var confirmandoBorrado by remember { mutableStateOf(false) }
    // Stays null until the color sheet picks a value, so until then the fallback chain below
    // decides the color.
    var colorElegido by remember { mutableStateOf<Int?>(null) }
    // Once a crest is accepted, this replaces `logo` on screen.
    var escudoElegido by remember { mutableStateOf<Bitmap?>(null) }

    val escudo = escudoElegido ?: logo
    // Null when no league id matches, which includes a null `ligaElegidaId`.
    val ligaDelEquipo = ligas.firstOrNull { it.id == ligaElegidaId }
    // A non-null value means the league can be chosen here, and `guardar` then requires one.
    val alElegir = alElegirLiga
    // El color sale del elegido en la hoja, del principal del equipo si tiene uno
    // (0 y -1 cuentan como vacío), del de su liga o, si no, de la paleta.
    val color = colorElegido
        ?: inicial.colorPrincipal?.takeIf { it != Equipo.SIN_COLOR && it != 0 }
        ?: ligaDelEquipo?.colorPorOrden
        ?: PaletaDeEquipos.colorPara(0)

    // The checks run in order: a name that is blank after trimming (for example "  ") is reported
    // before a missing league. Nothing is saved while either check fails.
    val guardar = {
        val limpio = nombre.trim()
        if (limpio.isEmpty()) {
            falta = R.string.equipo_falta_nombre
        } else if (alElegir != null && ligaDelEquipo == null) {
            falta = R.string.equipo_falta_liga
        } else {
            // El corto nace del nombre completo si está en blanco.
            // Los colores se editan juntos: si se apartó el principal, el texto
            // vuelve a leerse solo.
            val secundario = if (inicial.colorPrincipal == null || color != inicial.colorPrincipal) {
                // If the team had no principal color, or the shown color differs from it, the text
                // color is recomputed. For example, a stored principal of -1 makes `color` fall
                // back to the league or palette color, which differs from -1, so the text color is
                // recomputed.
                PaletaDeEquipos.colorDeTexto(color)
            } else {
                // The principal color is unchanged, so the stored text color is kept. It is
                // computed only if none was stored.
                inicial.colorSecundario ?: PaletaDeEquipos.colorDeTexto(color)
            }
            // `nombreCorto` is taken from `inicial`, not edited here. A blank short name becomes
            // the trimmed full name, so "  Real " saves both names as "Real".
            alGuardar(
                DatosDeEquipo(
                    nombre = limpio,
                    nombreCorto = inicial.nombreCorto.ifBlank { limpio },
                    colorPrincipal = color,
                    colorSecundario = secundario,
                ),
            )
        }
    }

    // The `Box` lets the sheets and the dialog below draw on top of the form.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = MedidasDeEquipos.margen)
                .padding(top = MedidasDeEquipos.aireDeArriba, bottom = MedidasDeEquipos.aireDeAbajoDelEditor),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            EncabezadoDelEditor(titulo = titulo, alVolver = alVolver)
            // `weight(1f)` gives the scrolling area the leftover height, which keeps the buttons
            // column pinned at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Espacio.md),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = MedidasDeEquipos.aireDelEscudo),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(Espacio.md),
                ) {
                    EscudoDeEquipo(
                        colorAsignado = color,
                        escudo = escudo,
                        lado = MedidasDeEquipos.escudoDelEditor,
                        anillo = MedidasDeEquipos.anilloDelEditor,
                    )
                    SelectorDeImagen(
                        etiqueta = stringResource(R.string.action_choose_crest),
                        alElegir = { bytes ->
                            if (alElegirLogo(bytes)) {
                                // If `alEscudoElegido` is null, this sets the chosen crest back to
                                // null, so `logo` shows again.
                                escudoElegido = alEscudoElegido?.invoke()
                                falta = null
                            } else {
                                // A rejected image and a picker failure show the same warning.
                                falta = R.string.equipo_logo_no_legible
                            }
                        },
                        alFallo = { falta = R.string.equipo_logo_no_legible },
                    )
                }
                CampoDeNombreDelEquipo(
                    valor = nombre,
                    alCambiar = { nombre = it; falta = null },
                )
                // The row appears when the league is selectable or the team already matches a
                // league. Without `alElegir`, the row is read-only.
                if (alElegir != null || ligaDelEquipo != null) {
                    FilaDeLigaDelEquipo(
                        nombreDeLaLiga = ligaDelEquipo?.nombre,
                        elegible = alElegir != null,
                        alAbrir = { hojaDeLiga = true },
                    )
                }
                FilaDeColorDeEquipo(colorAsignado = color, alAbrir = { hoja = true })
                // The warning sits inside the scrolling area, after the last field.
                falta?.let { AvisoDeFalta(texto = stringResource(it)) }
                Spacer(Modifier.height(Espacio.xxl))
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Espacio.md),
            ) {
                if (alBorrar != null) {
                    BotonDeBorrarDeEquipo(alTocar = { confirmandoBorrado = true })
                }
                // The button is always enabled; all validation happens inside `guardar`.
                BotonPrincipalDeBiblioteca(
                    texto = stringResource(R.string.action_save),
                    habilitado = true,
                    alTocar = guardar,
                )
            }
        }
        if (hoja) {
            // This callback only stores the color; closing the sheet goes through `alCerrar`.
            HojaDeColor(color = color, alElegir = { colorElegido = it }, alCerrar = { hoja = false })
        }
        // The editor keeps no league state of its own. The sheet closes first, and the new league
        // shows only once the caller passes a new `ligaElegidaId`.
        if (hojaDeLiga && alElegir != null) {
            HojaDeLiga(
                ligas = ligas,
                ligaElegidaId = ligaDelEquipo?.id,
                alElegir = { id ->
                    hojaDeLiga = false
                    alElegir(id)
                },
                alCerrar = { hojaDeLiga = false },
            )
        }
        // The dialog flag is cleared before `alBorrar` runs, in both confirm and cancel.
        if (confirmandoBorrado && alBorrar != null) {
            DialogoDeBorradoDeEquipo(
                alConfirmar = {
                    confirmandoBorrado = false
                    alBorrar()
                },
                alCancelar = { confirmandoBorrado = false },
            )
        }
    }
}
