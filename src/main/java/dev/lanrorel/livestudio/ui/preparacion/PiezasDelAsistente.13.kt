package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/**
 * Interruptor redondeado donde el estado se lee en el propio color: encendido
 * en el color "listo" del estado, apagado en el color de acción del cromo.
 * Deshabilitado se dibuja semitransparente.
 */
@Composable
private fun Interruptor(activo: Boolean, habilitado: Boolean = true) {
    // Disabled changes only opacity, never this color.
    val fondo = if (activo) MaterialTheme.estado.listo else Cromo.accion
    // Modifier order matters here: clip comes before background so the fill is rounded, and
    // padding comes after it so the knob stays inset by aireDelInterruptor with the track color
    // showing around it.
    Box(
        modifier =
            Modifier
                .size(MedidaDelAsistente.anchoDelInterruptor, MedidaDelAsistente.altoDelInterruptor)
                .alpha(if (habilitado) 1f else 0.4f)
                .clip(formaRedonda)
                .background(fondo)
                .padding(MedidaDelAsistente.aireDelInterruptor),
        contentAlignment = if (activo) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // La perilla se asienta en un extremo: al final si está activo,
        // al inicio si no lo está.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // This align overrides the TopStart of the enclosing Box, so the knob is vertically
            // centered. Its color never depends on activo.
            Box(
                modifier =
                    Modifier
                        .align(if (activo) Alignment.CenterEnd else Alignment.CenterStart)
                        .size(MedidaDelAsistente.perillaDelInterruptor)
                        .clip(formaRedonda)
                        .background(MaterialTheme.colorScheme.onSurface),
            )
        }
    }
}
