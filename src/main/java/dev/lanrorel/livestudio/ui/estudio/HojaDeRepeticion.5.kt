package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.drawscope.Stroke
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.Trazo

// Open arc that keeps turning while the sheet waits.
@Composable
private fun GiroDeLaEspera() {
    // Read here because the Canvas draw block cannot read composable theme values.
    val color = MaterialTheme.colorScheme.onSurface
    val transicion = rememberInfiniteTransition(label = "espera")
    // A linear 0 to 360 turn every 800 ms ends where it starts, so each repeat continues without a
    // visible jump.
    val giro by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(800, easing = LinearEasing)),
        label = "giro",
    )
    Canvas(modifier = Modifier.size(Icono.chicoDelAire).rotate(giro)) {
        // Starts at the top and leaves a quarter open; a full circle would look still while
        // turning.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx()),
        )
    }
}
