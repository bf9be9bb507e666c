package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Preview frame centred in the full width. Tapping it toggles playback; the time chip shows a
 * spinner while the frame waits.
 */
@Composable
private fun Previa(
    estado: EstadoDeLaRepeticion,
    tramos: List<TramoDeLaPrevia>,
    ancho: Dp,
    arranqueMs: Long,
    saltos: Int,
    arrastrando: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alEntregarLaCabeza: (Long) -> Unit,
    contenido: (@Composable BoxScope.() -> Unit)?,
) {
    // Resolved here because stringResource is composable and cannot run inside the semantics
    // block. The label names pause while playing and play while paused.
    val nombreDelToque = stringResource(
        if (estado.reproduciendo) R.string.cd_repeticion_previa_pausar
        else R.string.cd_repeticion_previa_reproducir
    )
    // Lo marca el cuadro de la previa mientras espera; entonces el chip muestra el giro.
    val esperando = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Height is ancho divided by RelacionPrevia, so 320 dp wide gives 180 dp tall.
        // mergeDescendants folds the label and time chip into this one button for accessibility.
        Box(
            modifier = Modifier
                .width(ancho)
                .height(ancho / RelacionPrevia)
                .cromo(MaterialTheme.shapes.medium, Cromo.hundido, MaterialTheme.colorScheme.outlineVariant)
                .clickable { alCambiar(estado.toggleRepro()) }
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = nombreDelToque
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // With custom contenido, CuadroDeLaPrevia is not composed, so esperando stays false
            // and the chip always shows the time.
            if (contenido != null) contenido() else CuadroDeLaPrevia(
                estado = estado,
                tramos = tramos,
                ancho = ancho,
                arranqueMs = arranqueMs,
                saltos = saltos,
                arrastrando = arrastrando,
                alCambiar = alCambiar,
                alEntregarLaCabeza = alEntregarLaCabeza,
                alCambiarEsperando = { esperando.value = it },
            )
            // Declared after the content so the Box draws it on top.
            Text(
                text = stringResource(R.string.repeticion_previa).uppercase(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Espacio.md)
                    .background(Cromo.hundido.copy(alpha = 0.72f), MaterialTheme.shapes.small)
                    .padding(horizontal = Espacio.sm, vertical = Espacio.xs),
                color = MaterialTheme.colorScheme.onSurface,
                style = Tipo.etiquetaEnMayusculas,
            )
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Espacio.md)
                    .background(Cromo.hundido.copy(alpha = 0.72f), MaterialTheme.shapes.small)
                    .padding(horizontal = Espacio.sm, vertical = Espacio.xs),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner needs both flags, so a paused preview shows the time even if the
                // frame still reports waiting.
                if (esperando.value && estado.reproduciendo) {
                    GiroDeLaEspera()
                    Text(
                        text = " / ${textoDeTiempo(estado.fragmento.largoMs)}",
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        style = Tipo.chipDeEstado,
                    )
                } else {
                    // Elapsed time is clamped at zero so a head before the fragment start never
                    // shows negative; cabezaMs 900 with inicioMs 1000 shows 0.
                    Text(
                        text = textoDeTiempo((estado.cabezaMs - estado.fragmento.inicioMs).coerceAtLeast(0L)) +
                            " / " + textoDeTiempo(estado.fragmento.largoMs),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        style = Tipo.chipDeEstado,
                    )
                }
            }
        }
    }
}

/**
 * Width-to-height ratio of the preview frame.
 */
private const val RelacionPrevia = 16f / 9f
