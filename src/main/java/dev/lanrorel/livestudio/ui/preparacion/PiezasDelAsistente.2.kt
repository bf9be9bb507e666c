package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

// Step bar: a row of segments where those up to the current index take the
// onSurface color and the rest take the action color.
@Composable
fun BarraDePasos(indice: Int, total: Int, modificador: Modifier = Modifier) {
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaBarra),
        verticalAlignment = Alignment.Top,
    ) {
        // Zero or negative total draws no segments.
        for (i in 0 until total) {
            // The current step counts as reached, so indice 2 of total 5 colors segments 0–2 with
            // onSurface and 3–4 with accion. A negative indice colors none, and indice at or past
            // total colors all.
            val color =
                if (i <= indice) MaterialTheme.colorScheme.onSurface else Cromo.accion
            // The equal weights split the width evenly. Clipping before background keeps the color
            // inside the rounded shape.
            Box(
                Modifier
                    .weight(1f)
                    .height(MedidaDelAsistente.altoDeLaBarra)
                    .clip(formaRedonda)
                    .background(color),
            )
        }
    }
}
