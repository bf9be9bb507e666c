/*
 * Provides the Compose pieces of the team library: the list title and rows, the editor header and
 * its colour, league and name fields, the create and delete buttons, and the delete confirmation
 * dialog. Two glyphs, the shield and the plus sign, are drawn as paths on a 24-unit canvas and
 * scaled to the real size. These composables hold no state of their own: values come in as
 * parameters and changes go out through the callbacks. Most of them share `MedidasDeEquipos`,
 * `ColoresDeEquipos` and the `cromo` modifier. Each tappable row or button merges its children
 * into a single accessibility node with its own description.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Elevacion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado

/** El lienzo de los glifos dibujados y el ancho de su trazo, en unidades de ese lienzo. */
private const val LIENZO_DEL_GLIFO = 24f
/**
 * The stroke width is in canvas units and is multiplied by the same scale as the points. A 48 px
 * glyph gives a scale of 2 and a stroke of 4 px.
 */
private const val TRAZO_DEL_GLIFO = 2f

/**
 * El glifo de escudo: trazo redondeado, sin relleno, sobre el lienzo de 24.
 *
 * @param lado lado del glifo.
 * @param color trazado del glifo.
 * @param modificador aplicado al glifo.
 */
@Composable
fun GlifoDeEscudo(
    lado: Dp,
    color: Color,
    modificador: Modifier = Modifier,
) {
    Canvas(modificador.size(lado)) {
        // The scale maps the 24-unit canvas onto the smaller side, so the glyph always fits. For a
        // 36 px side the scale is 1.5, and the point (12,3) lands at (18, 4.5) px.
        val escala = size.minDimension / LIENZO_DEL_GLIFO

        // M12,3 L19,6 L19,12 C19,16.5 16,19.5 12,21 C8,19.5 5,16.5 5,12 L5,6 Z
        val camino = Path().apply {
            moveTo(12f * escala, 3f * escala)
            lineTo(19f * escala, 6f * escala)
            lineTo(19f * escala, 12f * escala)
            // The first curve runs from the right edge at height 12 down to the bottom tip at
            // (12,21). The next curve mirrors it about x = 12 and climbs back to the left edge.
            cubicTo(19f * escala, 16.5f * escala, 16f * escala, 19.5f * escala, 12f * escala, 21f * escala)
            cubicTo(8f * escala, 19.5f * escala, 5f * escala, 16.5f * escala, 5f * escala, 12f * escala)
            lineTo(5f * escala, 6f * escala)
            // `close` adds the last segment, from (5,6) back to the top point (12,3). Because the
            // join is round, that corner is rounded like the others.
            close()
        }

        // The path is only stroked, never filled, so the shield shows as an outline in `color`.
        drawPath(
            path = camino,
            color = color,
            style = Stroke(width = TRAZO_DEL_GLIFO * escala, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/**
 * El escudo de un equipo, como círculo: la imagen recortada al centro si la hay, y el
 * glifo de escudo sobre un disco neutro si no.
 *
 * @param colorAsignado color del anillo que rodea al escudo.
 * @param escudo la imagen si está cargada; null cae al glifo dibujado.
 * @param lado diámetro del círculo.
 * @param anillo ancho del anillo, y el aire que la imagen deja antes del borde.
 * @param modificador aplicado al círculo.
 */
@Composable
fun EscudoDeEquipo(
    colorAsignado: Int,
    escudo: Bitmap?,
    lado: Dp,
    anillo: Dp,
    modificador: Modifier = Modifier,
) {
    // The same circle serves for the ring drawn by `cromo` and for the image clip, so the image
    // follows the ring's curve.
    val forma = CircleShape
    Box(
        modifier = modificador
            .size(lado)
            // El disco y el anillo los pinta `cromo`.
            .cromo(forma, fondo = ColoresDeEquipos.disco, borde = Color(colorAsignado), grosor = anillo),
        contentAlignment = Alignment.Center,
    ) {
        // With no bitmap loaded, the drawn glyph takes the image's place.
        if (escudo != null) {
            // `Crop` keeps the aspect ratio and trims whatever overflows the circle.
            // `padding(anillo)` runs before `clip`, so the image is clipped inside the ring. With
            // `lado` 48 dp and `anillo` 2 dp, the image fills a 44 dp circle.
            Image(
                bitmap = escudo.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(anillo)
                    .clip(forma),
            )
        } else {
            // The glyph is half the diameter, and the Box's centre alignment places it in the
            // middle of the disc.
            GlifoDeEscudo(lado = lado / 2, color = ColoresDeEquipos.glifo)
        }
    }
}

/** La flecha de una fila navegable: el recurso `ic_flecha`. */
@Composable
private fun FlechaDeEquipos() {
    // The icon has no description of its own, because the rows that show it carry their own merged
    // description.
    Icon(
        painter = painterResource(R.drawable.ic_flecha),
        contentDescription = null,
        modifier = Modifier.size(MedidasDeEquipos.flecha),
        tint = ColoresDeEquipos.atenuado,
    )
}

/** El título de la lista: headlineLarge en una línea, sobre un alto mínimo fijo. */
@Composable
fun TituloDeEquipos(
    texto: String,
    modificador: Modifier = Modifier,
) {
    // The title only sets a minimum height. With `maxLines = 1`, a long name is cut with an
    // ellipsis and the box does not grow in width beyond the row.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidasDeEquipos.altoDelEncabezado),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** El encabezado del editor: el botón de volver y el título. */
@Composable
fun EncabezadoDelEditor(
    titulo: String,
    alVolver: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The string is read here, in composition, because the `semantics` block below cannot call
    // `stringResource`.
    val nombreDeVolver = stringResource(R.string.biblioteca_volver)
    Row(
        modifier = modificador.fillMaxWidth().heightIn(min = MedidasDeEquipos.altoDelEncabezado),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDelEncabezado),
    ) {
        // The back button is a square as tall as the header. `clip` comes before `clickable`, so
        // the press highlight is drawn inside the circle.
        Box(
            modifier = Modifier
                .size(MedidasDeEquipos.altoDelEncabezado)
                .clip(CircleShape)
                .clickable(onClick = alVolver)
                .semantics(mergeDescendants = true) { contentDescription = nombreDeVolver },
            contentAlignment = Alignment.Center,
        ) {
            // The same arrow used by the rows is turned 180 degrees so it points back.
            Icon(
                painter = painterResource(R.drawable.ic_flecha),
                contentDescription = null,
                modifier = Modifier
                    .size(MedidasDeEquipos.iconoDeAccion)
                    .rotate(180f),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        // `weight(1f)` gives the title all the width the back button leaves, and it is cut with an
        // ellipsis past one line.
        Text(
            text = titulo,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Una fila de la lista: el escudo, el nombre y la liga, y la flecha. Toda la fila
 * recibe el toque.
 */
@Composable
fun FilaDeEquipoEnLaLista(
    fila: EquipoEnLaLista,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The name is read outside the `semantics` lambda so that the block only captures a plain
    // string.
    val nombre = fila.nombreAccesible
    // The caller's modifier comes first in the chain. The row has a fixed height and is tappable
    // as a whole, and its children are merged into one button node described by `nombreAccesible`.
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeFila)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeFila),
    ) {
        EscudoDeEquipo(
            colorAsignado = fila.colorAsignado,
            escudo = fila.escudo,
            lado = MedidasDeEquipos.escudoDeFila,
            anillo = MedidasDeEquipos.anilloDeFila,
        )
        // `weight(1f)` keeps the name and the league between the shield and the arrow. Each one is
        // cut to one line, so the fixed row height is enough.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = fila.nombre,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = fila.liga,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        FlechaDeEquipos()
    }
}

/** El botón de crear equipo: el signo de suma y la etiqueta sobre el disco de los equipos. */
@Composable
fun BotonDeCrearEquipo(
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The same string serves as the visible label and as the accessible description.
    val etiqueta = stringResource(R.string.action_create_team)
    // The modifier order matters here. Background and shape come from `cromo` before `clickable`,
    // so the highlight and the touch area cover the whole shape. Padding comes last, which insets
    // only the content.
    Row(
        modificador
            .height(MedidasDeEquipos.altoDeControl)
            .cromo(MaterialTheme.shapes.medium, fondo = ColoresDeEquipos.disco)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = etiqueta
            }
            .padding(horizontal = MedidasDeEquipos.rellenoDeAccion),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeEquipos.aireDeAccion),
    ) {
        // The plus sign and the label share `onPrimary`, so they read as one piece over the disc.
        GlifoDeSuma()
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onPrimary,
            maxLines = 1,
        )
    }
}

/** El signo de suma, dibujado con el trazo de los glifos. */
@Composable
private fun GlifoDeSuma() {
    // The ink is read in composition because `MaterialTheme` cannot be read inside the `Canvas`
    // draw block.
    val tinta = MaterialTheme.colorScheme.onPrimary
    Canvas(Modifier.size(MedidasDeEquipos.iconoDeAccion)) {
        val escala = size.minDimension / LIENZO_DEL_GLIFO
        // The two `moveTo` calls make two separate strokes, a vertical one from (12,5) to (12,19)
        // and a horizontal one from (5,12) to (19,12). They cross at the centre, (12,12).
        val recorrido = Path().apply {
            moveTo(12f * escala, 5f * escala)
            lineTo(12f * escala, 19f * escala)
            moveTo(5f * escala, 12f * escala)
            lineTo(19f * escala, 12f * escala)
        }
        drawPath(
            path = recorrido,
            color = tinta,
            style = Stroke(width = TRAZO_DEL_GLIFO * escala, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** La fila de color del editor: la muestra del color, la etiqueta y la flecha. */
@Composable
fun FilaDeColorDeEquipo(
    colorAsignado: Int,
    alAbrir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.field_color)
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeControl)
            .clickable(onClick = alAbrir)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = etiqueta
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        // `colorAsignado` is taken as a packed ARGB `Int` and painted as a filled circle, the same
        // value the shield ring uses.
        Box(
            modifier = Modifier
                .size(MedidasDeEquipos.muestraDeColor)
                .clip(CircleShape)
                .background(Color(colorAsignado)),
        )
        // `weight(1f)` pushes the arrow to the end of the row.
        Text(
            text = etiqueta,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        FlechaDeEquipos()
    }
}

/**
 * La fila de la liga del editor: la etiqueta y la liga elegida, o la invitación a elegir
 * una. Solo recibe el toque y muestra la flecha cuando es elegible.
 */
@Composable
fun FilaDeLigaDelEquipo(
    nombreDeLaLiga: String?,
    elegible: Boolean,
    alAbrir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.equipo_campo_liga)
    // With no league, the row reads the invitation to choose one. With a league, `campo_con_valor`
    // receives the label and the name as its two arguments.
    val loQueDice = when {
        nombreDeLaLiga == null -> stringResource(R.string.elegir_liga)
        else -> stringResource(R.string.campo_con_valor, etiqueta, nombreDeLaLiga)
    }
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeControl)
            .then(if (elegible) Modifier.clickable(onClick = alAbrir) else Modifier)
            .semantics(mergeDescendants = true) {
                if (elegible) role = Role.Button
                contentDescription = loQueDice
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The visible text falls back to the same invitation string, in the muted colour, so an
        // empty choice looks different from a chosen league.
        Text(
            text = nombreDeLaLiga ?: stringResource(R.string.elegir_liga),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            color = if (nombreDeLaLiga == null) ColoresDeEquipos.atenuado
            else MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (elegible) FlechaDeEquipos()
    }
}

/** El nombre del equipo, editable en línea, con la pista mientras está vacío. */
@Composable
fun CampoDeNombreDelEquipo(
    valor: String,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.equipo_campo_nombre)
    val pista = stringResource(R.string.equipo_pista_nombre)
    // Vacío, el campo se lee por su etiqueta; con texto, por la etiqueta y el valor.
    val loQueDice = when {
        valor.isEmpty() -> etiqueta
        else -> stringResource(R.string.campo_con_valor, etiqueta, valor)
    }
    // The box draws the outlined frame and its horizontal inset. The hint and the text field are
    // stacked in it, both aligned to the start, so the hint sits where the typed text begins.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeControl)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = Color.Transparent,
                borde = MaterialTheme.colorScheme.outline,
            )
            .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint is only composed while the value is empty, so it disappears with the first
        // character typed.
        if (valor.isEmpty()) {
            Text(
                text = pista,
                style = MaterialTheme.typography.bodyLarge,
                color = ColoresDeEquipos.atenuado,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The decoration box only draws the inner text, because the frame and padding come from
        // the outer Box. The field is single-line, capitalises each word, and shows the Done key
        // on the keyboard.
        BasicTextField(
            value = valor,
            onValueChange = alCambiar,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                imeAction = ImeAction.Done,
            ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = loQueDice },
            decorationBox = { cuerpo -> cuerpo() },
        )
    }
}

/** El botón de borrar el equipo: la etiqueta sola, en el color de borrar. */
@Composable
fun BotonDeBorrarDeEquipo(
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.action_delete_team)
    // The whole width and the fixed height take the tap, and the button is read as a single button
    // named by its label.
    Box(
        modificador
            .fillMaxWidth()
            .height(MedidasDeEquipos.altoDeBorrar)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = etiqueta
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.titleLarge,
            color = ColoresDeEquipos.borrar,
            maxLines = 1,
        )
    }
}

/**
 * El diálogo que confirma el borrado del equipo: un velo sobre todo lo demás y una
 * tarjeta con el título y las acciones de cancelar y borrar.
 */
@Composable
fun DialogoDeBorradoDeEquipo(
    alConfirmar: () -> Unit,
    alCancelar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The title and the confirm button share the delete string, so the button repeats exactly what
    // the dialog asks.
    val titulo = stringResource(R.string.action_delete_team)
    val salida = stringResource(R.string.liga_cancelar)
    // The veil fills the whole screen with the scrim colour at `Opacidad.velo` alpha, and centres
    // the card.
    Box(
        modifier = modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
            // El velo se queda con los toques para que no pasen a lo de abajo.
            .pointerInput(Unit) { detectTapGestures { } },
        contentAlignment = Alignment.Center,
    ) {
        // The width is capped at `Espacio.anchoConsola`. The outer horizontal padding keeps a
        // margin from the screen edges on narrow screens. `shadow` comes before `cromo`, so the
        // shadow is drawn under the rounded card. The last padding insets the content.
        Column(
            modifier = Modifier
                .widthIn(max = Espacio.anchoConsola)
                .padding(horizontal = Espacio.lg)
                .shadow(Elevacion.maxima, MaterialTheme.shapes.extraLarge)
                .cromo(
                    forma = MaterialTheme.shapes.extraLarge,
                    fondo = Cromo.pieza,
                    borde = MaterialTheme.colorScheme.outlineVariant,
                )
                .padding(Espacio.xxl),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = titulo,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            // `spacedBy` with `Alignment.End` packs the actions to the right, with cancel first
            // and delete last.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Espacio.xs),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                AccionDeDialogo(
                    etiqueta = salida,
                    fondo = Cromo.accion,
                    contenido = MaterialTheme.colorScheme.onSurface,
                    borde = MaterialTheme.colorScheme.outlineVariant,
                    alTocar = alCancelar,
                )
                // The confirm action uses the theme's `estado` colours with `onError` text, which
                // sets it apart from the neutral cancel action.
                AccionDeDialogo(
                    etiqueta = titulo,
                    fondo = MaterialTheme.estado.alAire,
                    contenido = MaterialTheme.colorScheme.onError,
                    borde = MaterialTheme.estado.alAireApretado,
                    alTocar = alConfirmar,
                )
            }
        }
    }
}

/** Una acción del diálogo: la etiqueta sobre su fondo, al alto de toque. */
@Composable
private fun AccionDeDialogo(
    etiqueta: String,
    fondo: Color,
    contenido: Color,
    borde: Color,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The height is fixed to `Espacio.toque`. The padding comes after `clickable`, so the width is
    // the label plus `Espacio.md` on each side and the whole area takes the tap.
    Box(
        modificador
            .height(Espacio.toque)
            .cromo(forma = MaterialTheme.shapes.small, fondo = fondo, borde = borde)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = etiqueta
            }
            .padding(horizontal = Espacio.md),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.labelLarge,
            color = contenido,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
