package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo

/** Nombre legible de cada calidad de vídeo. */
private fun nombreDeLaCalidad(calidad: CalidadDeVideo): Int =
    when (calidad) {
        // The `when` covers every `CalidadDeVideo` value with no `else`, so adding a quality will
        // not compile until it is mapped here and in `detalleDeLaCalidad`. It returns a string
        // resource id, not text.
        CalidadDeVideo.ALTA -> R.string.video_quality_high
        CalidadDeVideo.MEDIA -> R.string.video_quality_medium
        CalidadDeVideo.BAJA -> R.string.video_quality_low
    }

/** Línea de detalle que acompaña a cada calidad de vídeo. */
private fun detalleDeLaCalidad(calidad: CalidadDeVideo): Int =
    when (calidad) {
        CalidadDeVideo.ALTA -> R.string.video_quality_detail_high
        CalidadDeVideo.MEDIA -> R.string.video_quality_detail_medium
        CalidadDeVideo.BAJA -> R.string.video_quality_detail_low
    }

/**
 * Selector de una sola elección entre [opciones], dibujadas como chips.
 * [titulo] activa el eyebrow en mayúsculas, anunciado como encabezado; sin él
 * el selector va mudo. Con [enUnaFila] las opciones se reparten el ancho en
 * una fila; si no, fluyen en varias. [pista] añade una línea de ayuda debajo.
 * La selección la anuncia [Modifier.selectableGroup].
 */
@Composable
fun <T> SelectorDeChips(
    titulo: String?,
    opciones: List<OpcionDelSelector<T>>,
    elegida: T,
    alElegir: (T) -> Unit,
    pista: String? = null,
    enUnaFila: Boolean = true,
    modificador: Modifier = Modifier,
) {
    // `fillMaxWidth` comes after the caller's `modificador`, so the caller's modifiers apply
    // first.
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading semantics let screen readers jump to the title. A null `titulo` adds no
        // heading at all. Kotlin's `uppercase()` uses the invariant locale.
        if (titulo != null) {
            Text(
                titulo.uppercase(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = Tipo.etiquetaEnMayusculas,
                maxLines = 1,
                modifier = Modifier.semantics { heading() },
            )
        }
        if (enUnaFila) {
            // En fila las opciones pesan lo mismo y se parten el ancho igual.
            Row(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is by `==` on `valor`. Options sharing a value all show as chosen, and
                // an `elegida` matching no option leaves none chosen. An empty list draws no
                // chips.
                opciones.forEach { opcion ->
                    ChipDeOpcion(
                        texto = opcion.etiqueta,
                        elegida = opcion.valor == elegida,
                        alTocar = { alElegir(opcion.valor) },
                        modificador = Modifier.weight(1f),
                        foto = opcion.foto,
                        conAvatar = opcion.conAvatar,
                        nombreDelAvatar = opcion.nombreDelAvatar,
                    )
                }
            }
        } else {
            // Without `weight` here, each chip keeps its own width and wraps to a new line when
            // the row is full.
            FlowRow(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            ) {
                opciones.forEach { opcion ->
                    ChipDeOpcion(
                        texto = opcion.etiqueta,
                        elegida = opcion.valor == elegida,
                        alTocar = { alElegir(opcion.valor) },
                        foto = opcion.foto,
                        conAvatar = opcion.conAvatar,
                        nombreDelAvatar = opcion.nombreDelAvatar,
                    )
                }
            }
        }
        // Only null hides the hint line; an empty string still adds a line.
        if (pista != null) {
            Text(
                text = pista,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
