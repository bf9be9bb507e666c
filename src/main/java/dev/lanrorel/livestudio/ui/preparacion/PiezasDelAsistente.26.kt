package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.Trazo

// ───────────────────────── Tarjetas de destino ─────────────────────────

/**
 * Pinta en gris las marcas de plataforma de los destinos inactivos.
 */
private val FiltroDeLaMarcaApagada = ColorFilter.tint(
    Color(0xFF94A3B8),
    BlendMode.SrcIn,
)

/** El ícono del destino, bajo su forma y tamaño canónicos. */
@Composable
private fun DibujoDelDestino(
    icono: IconoDeDestino,
    activa: Boolean,
    modificador: Modifier = Modifier,
) {
    // GRABAR and SERVIDOR always use the theme tint; only the platform marks change with activa.
    val tinte = MaterialTheme.colorScheme.onSurfaceVariant
    when (icono) {
        IconoDeDestino.GRABAR -> Icon(
            iconoDeGrabacion, null,
            modifier = modificador.size(Icono.grande),
            tint = tinte,
        )
        IconoDeDestino.SERVIDOR -> Icon(
            iconoDeServidor, null,
            modifier = modificador.size(Icono.grande),
            tint = tinte,
        )
        // Marks go through Image rather than Icon so their own colours are kept when active.
        IconoDeDestino.YOUTUBE -> MarcaDeLaPlataforma(R.drawable.ic_youtube, activa, modificador)
        IconoDeDestino.FACEBOOK -> MarcaDeLaPlataforma(R.drawable.ic_facebook, activa, modificador)
    }
}

/**
 * La marca de la plataforma: a todo color si está activa; atenuada y en gris si no.
 */
@Composable
private fun MarcaDeLaPlataforma(dibujo: Int, activa: Boolean, modificador: Modifier) {
    // When inactive, the 0.75 alpha is applied on top of the grey tint.
    Image(
        painterResource(dibujo),
        contentDescription = null,
        modifier = modificador
            .size(Icono.grande)
            .alpha(if (activa) 1f else 0.75f),
        colorFilter = if (activa) null else FiltroDeLaMarcaApagada,
    )
}

/**
 * El contorno punteado de la forma: trazo de [grosor], con rayas y huecos de 10 px.
 */
@Composable
private fun Modifier.cantoPunteado(forma: Shape, color: Color, grosor: Dp = Trazo.fino): Modifier =
    // La lambda del cache se recuerda mientras no cambien la forma, el grosor ni el color.
    drawWithCache(
        remember<CacheDrawScope.() -> DrawResult>(forma, grosor, color) {
            {
                // Uses the drawn size and layout direction, so shapes that depend on direction
                // mirror correctly.
                val contorno = forma.createOutline(size, layoutDirection, this)
                // The 10 px dashes and gaps are raw pixels, not Dp, so the dash spacing does not
                // scale with screen density, unlike the width.
                val trazo = Stroke(
                    width = grosor.toPx(),
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(10f, 10f),
                        phase = 0f,
                    ),
                )
                // The outline and stroke above are rebuilt only when the size or the remembered
                // keys change, not on every frame.
                onDrawWithContent {
                    // The content is drawn first so the dashed outline sits on top of it.
                    drawContent()
                    // The stroke is centred on the outline edge, so half of its width falls
                    // outside the shape's bounds.
                    when (contorno) {
                        is Outline.Rectangle -> drawRect(
                            color, contorno.rect.topLeft, contorno.rect.size, style = trazo,
                        )
                        is Outline.Rounded -> with(contorno.roundRect) {
                            // Todas las esquinas usan el radio de la esquina superior izquierda.
                            drawRoundRect(
                                color,
                                topLeft = Offset(left, top),
                                size = Size(width, height),
                                cornerRadius = CornerRadius(topLeftCornerRadius.x),
                                style = trazo,
                            )
                        }
                        // Cualquier otra silueta se dibuja con el trayecto que entrega la forma.
                        is Outline.Generic -> drawPath(contorno.path, color, style = trazo)
                    }
                }
            }
        }
    )
