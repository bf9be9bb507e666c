/*
 * Draws the home screen in Compose. The header holds the brand on the left and, when given, an
 * update button. Below it sits an optional card for resuming a match in progress and a full-width
 * streaming button pinned to the bottom. PantallaInicio keeps no state of its own. It reads
 * EstadoInicio and EstadoDeActualizacion and forwards each tap to one of its three callbacks, so
 * the caller decides what a tap does and when the update state changes. Each optional piece
 * appears only when its value is non-null, and the update dot appears only while the update state
 * reports one available.
 */
package dev.lanrorel.livestudio.ui.inicio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.componentes.iconoDeEquipos
import dev.lanrorel.livestudio.ui.componentes.iconoDeFlecha
import dev.lanrorel.livestudio.ui.componentes.iconoDeTransmitir
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import dev.lanrorel.livestudio.ui.theme.lsShapes

/**
 * Test tags set on each crest disc in the resume card, so UI tests can find the home and away
 * crest separately; they are internal so tests in the same module can reuse them.
 */
internal const val ETIQUETA_ESCUDO_LOCAL = "escudo.local"
internal const val ETIQUETA_ESCUDO_VISITANTE = "escudo.visitante"

/**
 * Width of the background-coloured ring around the update dot, which separates the dot from the
 * refresh icon beneath it.
 */
private val AnchoDelAroDelPunto = 1.5.dp
/**
 * Only the dot's entry is timed here; its exit keeps the AnimatedVisibility default.
 */
private const val FundidoDelPuntoMs = 160

// Ícono "refresh" con flechas curvas.
private val IconoDeActualizar: ImageVector = ImageVector.Builder(
    name = "Actualizar",
    defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = 24f, viewportHeight = 24f
).apply {
    // Each string is SVG path data that addPathNodes parses into its own stroked path with no
    // fill. The black stroke is replaced by the tint passed to Icon when the vector is drawn.
    listOf(
        "M3,12 a9,9 0 0 1 9,-9 a9.75,9.75 0 0 1 6.74,2.74 L21,8",
        "M21,3 v5 h-5",
        "M21,12 a9,9 0 0 1 -9,9 a9.75,9.75 0 0 1 -6.74,-2.74 L3,16",
        "M8,16 H3 v5"
    ).forEach { trayecto ->
        addPath(
            pathData = addPathNodes(trayecto),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        )
    }
}.build()

/**
 * Stateless screen: it recomposes whenever the caller passes new estado or actualizacion values,
 * and each callback runs on the tap of its matching control.
 */
@Composable
fun PantallaInicio(
    estado: EstadoInicio,
    actualizacion: EstadoDeActualizacion?,
    alTocarTransmitir: () -> Unit,
    alTocarReanudar: () -> Unit,
    alTocarActualizar: () -> Unit
) {
    // The Surface sets onBackground as the content colour, so Text and untinted Icon below inherit
    // it without an explicit colour.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground
    ) {
        // spacedBy(Espacio.md) puts a gap between every pair of children, including both sides of
        // the weighted Spacer, so the card and the button always sit md apart.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = LsSize.screen,
                    top = Espacio.enorme,
                    end = LsSize.screen,
                    bottom = Espacio.xl
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start
        ) {
            Cabecera(actualizacion = actualizacion, alTocarActualizar = alTocarActualizar)
            // Takes all leftover height and pushes the card and the button to the bottom; without
            // it they would sit right under the header.
            Spacer(modifier = Modifier.weight(1f))
            // The card is composed only when volverAlPartido is non-null; otherwise the button
            // sits alone at the bottom.
            estado.volverAlPartido?.let { volver ->
                TarjetaDeVolverAlPartido(partido = volver, alTocar = alTocarReanudar)
            }
            BotonDeTransmitir(alTocar = alTocarTransmitir)
        }
    }
}

// Izquierda: marca.
// Derecha: botón de buscar actualizaciones, con punto de novedad superpuesto.
@Composable
private fun Cabecera(actualizacion: EstadoDeActualizacion?, alTocarActualizar: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Marca()
        // With no update state the Row has one child, and SpaceBetween then places the brand at
        // the start.
        if (actualizacion != null) {
            BotonDeActualizar(estado = actualizacion, alTocar = alTocarActualizar)
        }
    }
}

@Composable
private fun Marca() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The logo is decorative, so screen readers announce only the brand text beside it.
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(Icono.marca)
        )
        Spacer(Modifier.width(Espacio.md))
        // The brand name stays on one line and ends in an ellipsis when it is too long.
        Text(
            text = stringResource(R.string.inicio_marca),
            style = Tipo.marca,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

// Tarjeta de partido en marcha: escudos, título y detalle. Una sola pieza: al tocarla
// vuelve al partido.
@Composable
private fun TarjetaDeVolverAlPartido(partido: VolverAlPartido, alTocar: () -> Unit) {
    // The Surface overload with onClick makes the whole card one touch target, so the crests,
    // texts and arrow are not tapped separately.
    Surface(
        onClick = alTocar,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { role = Role.Button },
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Espacio.xl, vertical = Espacio.xl),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.lg)
        ) {
            // Home crest first, then away, top-aligned with each other.
            Row(horizontalArrangement = Arrangement.spacedBy(Espacio.sm), verticalAlignment = Alignment.Top) {
                EscudoDelEquipo(escudo = partido.local, etiqueta = ETIQUETA_ESCUDO_LOCAL)
                EscudoDelEquipo(escudo = partido.visitante, etiqueta = ETIQUETA_ESCUDO_VISITANTE)
            }
            // weight(1f) gives the texts only the width left after the crests and the arrow, so
            // long text is cut with an ellipsis instead of pushing the arrow out of the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title may wrap to two lines; the match detail below it is limited to one.
                Text(
                    text = stringResource(R.string.action_resume_match),
                    style = MaterialTheme.typography.headlineMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // Detalle del partido en tono secundario.
                Text(
                    text = partido.detalle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Decorative trailing arrow; the card's role already tells screen readers it can be
            // tapped.
            Icon(
                imageVector = iconoDeFlecha,
                contentDescription = null,
                modifier = Modifier.size(Icono.chico),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

// Disco con el anillo del equipo: muestra la miniatura si existe;
// si no hay dibujo, un ícono de equipo sobre el fondo del disco.
@Composable
private fun EscudoDelEquipo(escudo: EscudoDelPartido, etiqueta: String) {
    // Copying the property into a local lets the null check below smart-cast it to a non-null
    // bitmap.
    val dibujo = escudo.dibujo
    // Order matters: clip comes before background, so the fill is round, and border comes last so
    // the team ring is drawn over the edge of the cropped image.
    Box(
        modifier = Modifier
            .size(LsSize.touch)
            .testTag(etiqueta)
            .clip(formaRedonda)
            .background(color = MaterialTheme.colorScheme.primaryContainer)
            .border(
                width = Trazo.grueso,
                color = escudo.anillo,
                shape = formaRedonda
            ),
        contentAlignment = Alignment.Center
    ) {
        if (dibujo == null) {
            Icon(
                imageVector = iconoDeEquipos,
                contentDescription = null,
                modifier = Modifier.size(Icono.grande),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        } else {
            // Crop scales the bitmap to cover the whole disc, and the clip trims what spills past
            // the circle.
            Image(
                bitmap = dibujo.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

@Composable
private fun BotonDeTransmitir(alTocar: () -> Unit) {
    Button(
        onClick = alTocar,
        modifier = Modifier
            .fillMaxWidth()
            .height(LsSize.button)
            .semantics { role = Role.Button },
        shape = lsShapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ),
        contentPadding = PaddingValues(horizontal = Espacio.xl)
    ) {
        // The icon has no description because the label already names the action; the label
        // stays on one line and cuts long text with an ellipsis.
        Icon(
            imageVector = iconoDeTransmitir,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande)
        )
        // Gap between the icon and the label inside the button.
        Spacer(Modifier.width(Espacio.sm))
        Text(
            text = stringResource(R.string.action_start_stream),
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// El clip redondo limita el toque y el ripple a la forma del botón; el punto de novedad
// se superpone en la esquina superior derecha.
@Composable
private fun BotonDeActualizar(estado: EstadoDeActualizacion, alTocar: () -> Unit) {
    // Read here because stringResource is composable and cannot be called inside the
    // non-composable semantics block.
    val nombre = stringResource(R.string.inicio_actualizar)
    // offset moves the touch area Espacio.md toward the end without changing the space it takes in
    // the Row, so it extends into the screen's side padding.
    Box(
        modifier = Modifier
            .offset(x = Espacio.md)
            .size(Espacio.toque),
        contentAlignment = Alignment.Center
    ) {
        // When habilitado is false, taps are ignored, screen readers are told the button is
        // disabled and the icon is dimmed to onSurfaceVariant.
        Box(
            modifier = Modifier
                .size(Espacio.toque)
                .clip(formaRedonda)
                .clickable(enabled = estado.habilitado, onClick = alTocar)
                .semantics {
                    contentDescription = nombre
                    role = Role.Button
                    if (!estado.habilitado) disabled()
                },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = IconoDeActualizar,
                contentDescription = null,
                modifier = Modifier.size(Icono.grande),
                tint = if (estado.habilitado) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }
        // The dot follows disponible alone, so it can show while the button is disabled. It is
        // aligned to the top end and then moved Espacio.sm inward on both axes.
        AnimatedVisibility(
            visible = estado.disponible,
            // Punto de novedad en la esquina superior derecha del área táctil.
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = -Espacio.sm, y = Espacio.sm),
            enter = fadeIn(animationSpec = tween(durationMillis = FundidoDelPuntoMs), initialAlpha = 0f)
        ) {
            PuntoDeNovedad()
        }
    }
}

@Composable
private fun PuntoDeNovedad() {
    // Gives the dot its own spoken text, so screen readers announce that an update is available
    // apart from the button's name.
    val descripcion = stringResource(R.string.actualizar_disponible)
    // A dot of size Espacio.sm filled with the estado.conectando colour; the border in the screen
    // background colour draws the ring.
    Box(
        modifier = Modifier
            .size(Espacio.sm)
            .background(color = MaterialTheme.estado.conectando, shape = formaRedonda)
            .border(
                width = AnchoDelAroDelPunto,
                color = MaterialTheme.colorScheme.background,
                shape = formaRedonda
            )
            .semantics { contentDescription = descripcion }
    )
}
