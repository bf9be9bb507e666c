package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.biblioteca.comunes.MuestraDeColorAMedida
import dev.lanrorel.livestudio.ui.biblioteca.comunes.SelectorDeColorPropio
import dev.lanrorel.livestudio.ui.theme.ColorElegible
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * La hoja del color de un equipo: la paleta de [PaletaDeEquiposDeLaBiblioteca] en hileras de cuatro
 * muestras y, tras la última hilera, la muestra que abre el selector del color a la medida. Tocar una
 * muestra de la paleta la elige y cierra la hoja; tocar fuera de la tapa la cierra sin elegir.
 */
@Composable
fun HojaDeColor(
    color: Int,
    alElegir: (Int) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Resolved once here and passed to every swatch rather than looked up per swatch.
    val nombreDelControl = stringResource(R.string.field_color)
    val opciones = PaletaDeEquiposDeLaBiblioteca.opciones

    // ¿El color actual es uno de la paleta?
    val enLaPaleta = opciones.any { it.argb == color }
    // Kept only while the sheet is composed, so the picker starts folded each time the sheet
    // appears.
    var selectorAbierto by remember { mutableStateOf(false) }
    Box(
        modifier = modificador.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // El telón: un toque fuera de la tapa la cierra sin elegir.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                .clickable(onClick = alCerrar),
        )
        val margen = MedidasDeEquipos.margen
        // Declared after the scrim so it draws above it and scrim taps only land outside it.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .cromo(
                    RoundedCornerShape(
                        MedidasDeEquipos.radioDeHoja,
                        MedidasDeEquipos.radioDeHoja,
                    ),
                    Cromo.pieza,
                )
                // Absorbs taps on the margins and the handle so they don't reach the scrim.
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(
                    start = margen,
                    top = MedidasDeEquipos.aireDeLaHoja,
                    end = margen,
                    bottom = MedidasDeEquipos.pieDeLaHoja,
                )
                // El cuerpo de la hoja se desplaza si la paleta y su selector no caben a lo alto.
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // La manija de la hoja.
            Box(
                modifier = Modifier
                    .padding(bottom = Espacio.sm)
                    .size(MedidasDeEquipos.anchoDeManija, MedidasDeEquipos.altoDeManija)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outline),
            )
            // La paleta, partida en hileras de hasta cuatro muestras alineadas a la izquierda.
            val hilerasDeLaPaleta = opciones.chunked(4)
            // Start alignment keeps a short last row flush left instead of centred by the parent
            // column.
            Column(
                verticalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeMuestras),
                horizontalAlignment = Alignment.Start,
            ) {
                hilerasDeLaPaleta.forEachIndexed { indice, hilera ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeMuestras),
                        verticalAlignment = Alignment.Top,
                    ) {
                        hilera.forEach { opcion ->
                            MuestraDeLaPaleta(
                                opcion = opcion,
                                elegida = opcion.argb == color,
                                nombreDelControl = nombreDelControl,
                                alTocar = {
                                    alElegir(opcion.argb)
                                    alCerrar()
                                },
                            )
                        }
                        // Tras la última hilera, la muestra que abre el selector a la medida; lleva el
                        // color actual cuando no es uno de la paleta.
                        if (indice == hilerasDeLaPaleta.lastIndex) {
                            // Placed inside the last row, so it sits right after the final palette
                            // swatch, as a fifth when that row already holds four. With an empty
                            // palette, chunked yields no rows and this swatch never shows.
                            MuestraDeColorAMedida(
                                color = if (enLaPaleta) null else color,
                                elegida = !enLaPaleta,
                                desplegada = selectorAbierto,
                                lado = MedidasDeEquipos.muestraDeLaHoja,
                                aro = ColoresDeEquipos.aroElegida,
                                grosor = MedidasDeEquipos.aroDeLaElegida,
                                alTocar = { selectorAbierto = !selectorAbierto },
                            )
                        }
                    }
                }
            }
            // El selector a la medida, plegado bajo la paleta.
            if (selectorAbierto) {
                // Choosing here calls only alElegir, not alCerrar, so the sheet stays open after a
                // custom pick, unlike a palette tap.
                SelectorDeColorPropio(color = color, alCambiar = alElegir)
            }
        }
    }
}

/**
 * Una muestra de la paleta: un círculo de su color que llama a [alTocar] al tocarlo y se anuncia como
 * botón de opción, con el aro de la elegida cuando lo es.
 */
@Composable
private fun MuestraDeLaPaleta(
    opcion: ColorElegible,
    elegida: Boolean,
    nombreDelControl: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombre = stringResource(opcion.nombre)
    // The chosen swatch announces just its name. The others prefix the control name so each option
    // says what it sets.
    val loQueDice = if (elegida) {
        stringResource(R.string.color_elegido, nombre)
    } else {
        stringResource(R.string.color_opcion, nombreDelControl, nombre)
    }
    Box(
        modifier = modificador
            .size(MedidasDeEquipos.muestraDeLaHoja)
            .cromo(CircleShape, Color(opcion.argb), borde = if (elegida) ColoresDeEquipos.aroElegida else null, grosor = MedidasDeEquipos.aroDeLaElegida)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.RadioButton
                contentDescription = loQueDice
                selected = elegida
            },
    )
}
