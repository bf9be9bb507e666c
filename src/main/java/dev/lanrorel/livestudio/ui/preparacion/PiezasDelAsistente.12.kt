package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/** Tres puntos en fila horizontal, centrados en un lienzo de 18 dp. */
@Composable
private fun TresPuntos() {
    // The theme colour is read here because the drawing block cannot call composable getters.
    val tinta = MaterialTheme.colorScheme.onSurfaceVariant
    Canvas(modifier = Modifier.size(18.dp)) {
        // The width is split into three equal slots and each dot sits at a slot's centre. At 18 dp
        // the slots are 6 dp wide, so the dots fall at 3, 9 and 15 dp.
        val separacion = size.width / 3f
        val radio = 1.7.dp.toPx()
        listOf(0.5f, 1.5f, 2.5f).forEach { posicion ->
            drawCircle(
                color = tinta,
                radius = radio,
                center = Offset(separacion * posicion, 0.5f * size.height),
            )
        }
    }
}

/** Botón redondo de acceso a la cuenta, con borde y texto de una sola línea. */
@Composable
private fun BotonDeLaCuenta(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val tinta = MaterialTheme.colorScheme.onSurface
    // The padding comes after clickable, so the whole chip, padding included, responds to taps.
    Box(modifier = modificador.height(MedidaDelAsistente.altoDelChip).cromo(
        shape = formaRedonda,
        color = Color.Transparent,
        border = tinta,
    ).clickable(onClick = alTocar).padding(horizontal = Espacio.lg), contentAlignment = Alignment.Center) {
        Text(text = texto, modifier = Modifier.semantics { role = Role.Button }, color = tinta, maxLines = 1, style = MaterialTheme.typography.titleSmall)
    }
}
