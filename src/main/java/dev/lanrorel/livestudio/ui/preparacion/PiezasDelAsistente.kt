/*
 * Builds the Compose pieces of a live-broadcast setup assistant. These are a header and step bar,
 * action buttons, sport, league and team rows, output-destination cards with account rows and
 * switches, editable publication fields, chip selectors and bottom-sheet rows. Each piece takes
 * its values as parameters and reports taps through callbacks such as alTocar, alElegir or
 * alGuardar. Only small local UI state is kept here: an open menu, an expanded picker, an edit
 * draft. Public pieces are assembled from private helpers. TarjetaDeSalida uses
 * FilaDeLaCuentaDeLaSalida, MenuDeLaSalida and Interruptor, and the visibility and Facebook
 * destination selectors build option lists that SelectorDeChips draws with ChipDeOpcion. Shared
 * styling comes from the theme's cromo modifier and from cantoPunteado, and most rows merge their
 * semantics so a screen reader reads them as one node.
 */
package dev.lanrorel.livestudio.ui.preparacion

import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta
import dev.lanrorel.livestudio.core.auth.ParPaginaFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube
import dev.lanrorel.livestudio.ui.componentes.AvatarDeCuenta
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Radio
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import java.util.Locale

// Largo de cada trazo del punteado.
private const val LARGO_DEL_PUNTEADO = 10f

/**
 * Character limit for the publication title, checked by FilaDeLaPublicacion. A draft longer than
 * this only turns the border red and shows a warning; saving is still allowed.
 */
private const val LIMITE_DEL_TITULO = 100

/**
 * Opacity of BotonDeLaPantallaDelAsistente when it is neither enabled nor preparing. A button that
 * is only preparing stays fully opaque.
 */
private const val OpacidadDeLaAccionApagada = 0.4f

/**
 * Opacity applied on top of the grey tint by MarcaDeLaPlataforma when a destination is inactive,
 * so the brand mark is both recoloured and faded.
 */
private const val OpacidadDeLaMarcaApagada = 0.75f

// Escalones del control de las pantallas de salida.
private val ESCALONES_DE_CALIDAD = listOf(
    CalidadDeVideo.ALTA,
    CalidadDeVideo.MEDIA,
    CalidadDeVideo.BAJA,
)

// Visibilidades posibles en YouTube y en Facebook, en el orden del control.
private val VISIBILIDADES_DE_YOUTUBE = listOf(
    VisibilidadDeYoutube.PUBLICA,
    VisibilidadDeYoutube.NO_LISTADA,
    VisibilidadDeYoutube.PRIVADA,
)

/**
 * The order of this list is the left-to-right order of the chips in
 * SelectorDeVisibilidadDeFacebook. A value left out of the list is never offered.
 */
private val VISIBILIDADES_DE_FACEBOOK = listOf(
    VisibilidadDeFacebook.PUBLICA,
    VisibilidadDeFacebook.AMIGOS,
    VisibilidadDeFacebook.SOLO_YO,
)

/**
 * Top bar of the assistant: a back button, an optional one-line title and a counter at the end.
 * With titulo null, a weighted Spacer takes the title's place so the counter still sits at the
 * right edge. The row is at least LsSize.touch tall, so the back target is never shorter than its
 * own touch box.
 */
@Composable
fun EncabezadoDelAsistente(
    titulo: String?,
    contador: String,
    alVolver: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The label is read here, outside the semantics block, because stringResource is composable
    // and the semantics lambda is not.
    val nombreDeVolver = stringResource(R.string.asistente_volver)
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = LsSize.touch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back box is a full LsSize.touch square shifted left by Espacio.md. The arrow then
        // lines up with the content edge while the tap area keeps its full size. clip comes before
        // clickable so the ripple takes the small shape.
        Box(
            modifier = Modifier
                .size(LsSize.touch)
                .offset(x = -Espacio.md)
                .clip(MaterialTheme.shapes.small)
                .clickable(onClick = alVolver)
                .semantics { contentDescription = nombreDeVolver },
            contentAlignment = Alignment.Center,
        ) {
            // The shared arrow drawable is turned half a turn here; other rows use it unrotated or
            // at a quarter turn. Its description is null because the enclosing box already carries
            // nombreDeVolver.
            Image(
                painter = painterResource(R.drawable.ic_flecha),
                contentDescription = null,
                modifier = Modifier
                    .size(MedidaDelAsistente.iconoDeVolver)
                    .rotate(180f),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface),
            )
        }

        if (titulo != null) {
            Text(
                text = titulo,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        } else {
            Spacer(Modifier.weight(1f))
        }

        // The counter has no weight and no maxLines, so it keeps its natural width and the title
        // is the part that ellipsizes when space runs out.
        Text(
            text = contador,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Step bar: a row of segments where those up to the current index take the
// onSurface color and the rest take the action color.
@Composable
fun BarraDePasos(indice: Int, total: Int, modificador: Modifier = Modifier) {
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaBarra),
        verticalAlignment = Alignment.Top,
    ) {
        // Worked case: indice 1 and total 4 give segments 0 and 1 in onSurface and segments 2 and
        // 3 in Cromo.accion. total 0 draws nothing. An indice below 0 leaves every segment in the
        // action color, and one at or past total fills them all. Each segment has weight 1f, so
        // they share the width equally after the spacing.
        for (i in 0 until total) {
            val color =
                if (i <= indice) MaterialTheme.colorScheme.onSurface else Cromo.accion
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

/** El botón grande (cromo) con texto centrado; muestra el indicador mientras prepara. */
@Composable
fun BotonDeLaPantallaDelAsistente(
    texto: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    preparando: Boolean = false,
) {
    // Preparing blocks taps even when the button is enabled, so a second tap cannot start the
    // action again while the indicator is showing.
    val sePuedeTocar = habilitado && !preparando
    // Cases: enabled and not preparing is opaque and tappable. Enabled and preparing, or disabled
    // and preparing, is opaque with the indicator and not tappable. Disabled and not preparing is
    // dimmed to OpacidadDeLaAccionApagada and not tappable.
    Box(
        modifier =
            modificador
                .fillMaxWidth()
                .height(LsSize.button)
                .alpha(if (habilitado || preparando) 1f else OpacidadDeLaAccionApagada)
                .cromo(MaterialTheme.shapes.medium, MaterialTheme.colorScheme.primary)
                .clickable(enabled = sePuedeTocar, onClick = { alTocar() }),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (preparando) {
                IndicadorDeProgreso()
            }
            Text(
                text = texto,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier =
                    Modifier.semantics {
                        // The Button role and the disabled flag sit on the Text, not on the Box.
                        // disabled follows sePuedeTocar, so a screen reader also reports the
                        // button as unavailable during preparation.
                        role = Role.Button
                        if (!sePuedeTocar) disabled()
                    },
            )
        }
    }
}

/**
 * Draws a fixed three-quarter ring. The arc starts at -90 degrees (the top) and sweeps 270 degrees
 * clockwise, ending at the left and leaving the top-left quarter open. Nothing here animates it.
 * The color is read before the Canvas because the draw lambda is not composable.
 */
@Composable
private fun IndicadorDeProgreso() {
    val color = MaterialTheme.colorScheme.onPrimary
    Canvas(modifier = Modifier.size(MedidaDelAsistente.indicadorDeProgreso)) {
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx()),
        )
    }
}

// Footer of the destinations step: a divider, an optional note and the action button.
@Composable
fun PieDelPasoDeDestinos(
    texto: String,
    habilitado: Boolean,
    motivo: String?,
    preparando: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Spacing: the padding sits above the divider, then an inner column with Espacio.sm spacing.
    // The note therefore sits closer to the button than the divider does at Espacio.md.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .padding(top = Espacio.lg),
        verticalArrangement = Arrangement.spacedBy(Espacio.md),
        horizontalAlignment = Alignment.Start,
    ) {
        LineaFinaDelAsistente()
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only a null motivo hides the note. A non-null empty string is still laid out as a
            // centered line.
            if (motivo != null) {
                Text(
                    text = motivo,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            // habilitado and preparando are passed through unchanged, so the opacity, tap and
            // semantics rules of BotonDeLaPantallaDelAsistente hold for the footer as well.
            BotonDeLaPantallaDelAsistente(
                texto = texto,
                habilitado = habilitado,
                preparando = preparando,
                alTocar = alTocar,
            )
        }
    }
}

/**
 * Una tarjeta tocable con el icono de la pelota y el nombre del deporte.
 *
 * Usa el chasis de cromo del tema; cuando está elegida, el borde toma el color primario
 * y un trazo más grueso. Se anuncia como un botón de opción seleccionable.
 */
@Composable
fun TarjetaDeDeporte(
    nombre: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The height is fixed but the width comes from modificador, so the caller sizes the card, for
    // example with a weight in a row. Being chosen changes only the border color and thickness;
    // the fill stays Cromo.pieza.
    Box(
        modifier = modificador
            .height(MedidaDelAsistente.tarjetaDeDeporte)
            .cromo(
                forma = MaterialTheme.shapes.large,
                fondo = Cromo.pieza,
                borde = if (elegida) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                },
                grosor = if (elegida) Trazo.grueso else Trazo.fino
            )
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                selected = elegida
                role = Role.RadioButton
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = iconoDePelota,
                contentDescription = null,
                modifier = Modifier.size(MedidaDelAsistente.dibujoDelDeporte),
                tint = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = nombre,
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Una tarjeta a todo lo ancho con el chasis de cromo del tema que apila su contenido
 * en una columna.
 */
@Composable
fun TarjetaDelPartido(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // No padding is added here. Content rows such as FilaDeLaLiga and FilaDeEquipo bring their own
    // horizontal padding. The content runs in a ColumnScope, so callers can use weight or align
    // inside it.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = contenido
    )
}

/**
 * El campo de la liga. [nombre] nulo muestra el texto de «elegir liga»;
 * [accesible] es la descripción para lectores de pantalla. Toda la fila es un
 * botón que llama a [alTocar].
 */
@Composable
fun FilaDeLaLiga(
    nombre: String?,
    accesible: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The merged node takes accesible as its description and the Button role, so the caller
    // supplies the full spoken sentence. The padding comes after clickable, so the ripple and tap
    // area cover the padded edges too.
    Row(
        modificador
            .fillMaxWidth()
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                contentDescription = accesible
                role = Role.Button
            }
            .padding(
                horizontal = MedidaDelAsistente.rellenoDeLaFila,
                vertical = Espacio.md,
            ),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // El trofeo ocupa el lugar del escudo, con el mismo tamaño
        Box(
            Modifier.size(MedidaDelAsistente.escudoChico),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = iconoDeTrofeo,
                contentDescription = null,
                modifier = Modifier.size(MedidaDelAsistente.iconoDeLaLiga),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            Text(
                stringResource(R.string.asistente_liga_campo),
                style = Tipo.rotuloDeCampo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            // The same null check picks both the text and its color. A chosen league shows in
            // onSurface, while the invitation from R.string.elegir_liga shows muted in
            // onSurfaceVariant.
            Text(
                nombre ?: stringResource(R.string.elegir_liga),
                style =
                    MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                color = if (nombre == null) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // La flecha, girada un cuarto de vuelta
        Image(
            painter = painterResource(R.drawable.ic_flecha),
            contentDescription = null,
            modifier = Modifier
                .size(Icono.chico)
                .rotate(90f),
            colorFilter =
                ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
    }
}

/**
 * Fila tocable de un equipo: el escudo (o un signo de suma si aún no hay equipo),
 * el rótulo del lado y el nombre del equipo, y una flecha al final.
 */
@Composable
fun FilaDeEquipo(
    lado: LadoDelPartido,
    nombre: String?,
    accesible: String,
    color: Int,
    logo: Bitmap?,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Sin nombre, la fila invita a elegir un equipo.
    val vacia = nombre == null
    // Row semantics follow the same pattern as FilaDeLaLiga: one merged Button node whose
    // description is the caller's accesible text. The padding is inside the clickable area.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                contentDescription = accesible
                role = Role.Button
            }
            .padding(horizontal = MedidaDelAsistente.rellenoDeLaFila, vertical = Espacio.md),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // vacia drives three things at once: the plus icon instead of the shield, the dotted empty
        // ring, and the muted pick-team text. The logo is passed anyway, but EscudoDelAsistente
        // ignores it while vacio is true.
        EscudoDelAsistente(
            color = color,
            logo = logo,
            tamano = MedidaDelAsistente.escudoChico,
            anillo = MedidaDelAsistente.anilloChico,
            dibujo = if (vacia) iconoDeSuma else iconoDeEscudo,
            dibujoDe = MedidaDelAsistente.dibujoChico,
            vacio = vacia,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Locale.ROOT makes the upper-casing independent of the device locale's casing rules.
            // The label therefore comes out the same everywhere. nombreDeLado must return a string
            // resource id for stringResource.
            Text(
                text = stringResource(nombreDeLado(lado)).uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = Tipo.rotuloDeCampo,
            )
            Text(
                text = nombre ?: stringResource(R.string.action_pick_team),
                color = if (vacia) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        Image(
            painter = painterResource(R.drawable.ic_flecha),
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
    }
}

// Round emblem: shows the logo when there is one and it is not empty, otherwise the icon;
// an empty emblem gets a dotted ring instead of a filled, bordered background.
@Composable
private fun EscudoDelAsistente(color: Int, logo: Bitmap?, tamano: Dp, anillo: Dp, dibujo: ImageVector, dibujoDe: Dp, vacio: Boolean) {
  // There are two ring styles. An empty emblem gets only the cantoPunteado outline, with anillo as
  // the stroke width and no fill or clip. A filled emblem is clipped round, painted
  // primaryContainer and bordered with Color(color), which reads the Int as a packed ARGB value.
  val cerco = when { vacio -> Modifier .cantoPunteado(formaRedonda, MaterialTheme .colorScheme .outline, anillo) else -> Modifier .clip(shape = formaRedonda) .background(color = MaterialTheme .colorScheme .primaryContainer) .border(width = anillo, color = Color
(color), shape = formaRedonda) }
  // The bitmap shows only when logo is non-null and vacio is false; it is cropped to fill the box
  // and cut round by the clip above. In every other case the icon dibujo is drawn at dibujoDe,
  // tinted onSurfaceVariant when empty and onPrimaryContainer when filled.
  Box(modifier = Modifier
  .size(size = tamano) .then(other = cerco), contentAlignment = Alignment
  .Center) { when { logo != null && !vacio -> Image(bitmap = logo .asImageBitmap(), contentDescription = null, modifier = Modifier
  .fillMaxSize(), contentScale = ContentScale
  .Crop) else -> { val tinte = when { vacio -> MaterialTheme .colorScheme .onSurfaceVariant else -> MaterialTheme .colorScheme .onPrimaryContainer }
  Icon(imageVector = dibujo, contentDescription = null, modifier = Modifier
  .size(size = dibujoDe), tint = tinte) } } }
}

/**
 * Card of one output destination: a switch row, an account row for destinations with a platform,
 * and caller configuration that appears only while the output is active. Row taps go to alActivar
 * or alDesactivar. The menu and the account row go to alConectar and alDesconectar. Each part is
 * decided by a field of salida: activa, sePuedeActivar, plataforma, cuenta and nota.
 */
@Composable
fun TarjetaDeSalida(
    salida: SalidaDeDestino,
    alActivar: () -> Unit,
    alDesactivar: () -> Unit,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
    modificador: Modifier = Modifier,
    configuracion: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
            )
            .padding(
                start = MedidaDelAsistente.rellenoDeLaFila,
                top = Espacio.md,
                end = MedidaDelAsistente.rellenoDeLaFila,
                bottom = Espacio.md,
            ),
        verticalArrangement = Arrangement.spacedBy(
            Espacio.sm,
        ),
    ) {
        // Toda la fila captura el tacto, y lo que no es control (el
        // logotipo, el nombre) no se pierde fuera del objetivo táctil.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min =
                            MedidaDelAsistente.altoDelInterruptor,
                    )
                    .toggleable(
                        value = salida.activa,
                        enabled = salida.sePuedeActivar,
                        role = Role.Switch,
                        onValueChange = {
                            if (it) alActivar() else alDesactivar()
                        },
                    )
                    .semantics(mergeDescendants = true) { contentDescription = salida.nombre },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement =
                Arrangement.spacedBy(
                    Espacio.sm,
                ),
        ) {
            // The toggleable above gets the opposite of salida.activa. With activa false, a tap
            // passes true and calls alActivar; with activa true, it passes false and calls
            // alDesactivar. The card never changes activa itself, so the switch moves only when
            // the caller supplies a new salida. With sePuedeActivar false, the row ignores taps.
            DibujoDelDestino(
                icono = salida.icono,
                activa = salida.activa,
            )
            Text(
                text = salida.nombre,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // El menú solo aparece donde el destino habla de cuentas y
            // hay una conexión conectada que cortar.
            if (salida.plataforma != null
                && salida.cuenta is EstadoDeCuenta.Conectada
            ) {
                // This appears only for a platform destination whose account is Conectada, so
                // disconnect is offered only when a connection exists. nombre goes into the menu's
                // spoken and visible texts.
                MenuDeLaSalida(
                    nombre = salida.nombre,
                    alDesconectar = alDesconectar,
                )
            }
            // Interruptor only draws; it has no click handling or semantics of its own. The row's
            // toggleable supplies both, so activo and habilitado must be the same values given to
            // toggleable, or the drawing and the behavior disagree.
            Interruptor(
                activo = salida.activa,
                habilitado = salida.sePuedeActivar,
            )
        }
        // Qué cuenta sale por ella: solo los destinos con plataforma
        // muestran esta fila.
        if (salida.plataforma != null) {
            // Destinations without a platform get no account row, so for them cuenta and nota are
            // never shown by this card.
            FilaDeLaCuentaDeLaSalida(
                salida = salida,
                alConectar = alConectar,
                alDesconectar = alDesconectar,
            )
        }
        // The configuration slot runs in this column's scope, after the account row, and only
        // while activa is true. Switching the output off removes it from composition, together
        // with any state it remembered.
        if (salida.activa) {
            configuracion()
        }
    }
}

// Account row of an output destination: a line of text and, where it applies, a connect
// button for each account state, plus the optional note below it.
@Composable
@Suppress("FunctionName")
private fun FilaDeLaCuentaDeLaSalida(
    salida: SalidaDeDestino,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
) {
    // The column puts the state row first and then salida.nota, which appears under every account
    // state whenever it is non-null.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // There is one layout per state. SinConectar shows text and a connect button.
            // Conectando shows only text, so no second connect can start meanwhile. Conectada
            // shows avatar and name with no button, since disconnect is in the card's menu. Error
            // shows a generic line, the reason when it is not blank, and a connect button to
            // retry. The when has no else branch.
            when (val cuenta = salida.cuenta) {
                EstadoDeCuenta.SinConectar -> {
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_sin_conectar),
                        modificador = Modifier.weight(1f),
                    )
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }

                EstadoDeCuenta.Conectando ->
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_conectando),
                        modificador = Modifier.weight(1f),
                    )

                is EstadoDeCuenta.Conectada -> {
                    // nombre is read once and used for both the visible text and the formatted
                    // description. The avatar receives the same name with the photo, at
                    // fotoDeLaCuenta with a 10 sp initial.
                    val nombre = cuenta.cuenta.nombre
                    val descripcion = stringResource(R.string.cuenta_conectada, nombre)

                    // Merged semantics with the full sentence in descripcion make the avatar and
                    // name read as one item, not as the bare name.
                    Row(
                        modifier =
                            Modifier.weight(1f).semantics(mergeDescendants = true) {
                                contentDescription = descripcion
                            },
                        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AvatarDeCuenta(
                            nombre = cuenta.cuenta.nombre,
                            foto = cuenta.cuenta.foto,
                            tamano = MedidaDelAsistente.fotoDeLaCuenta,
                            letra = 10.sp,
                        )
                        // copy keeps every other value of bodyMedium and only replaces the size
                        // with 13.5 sp.
                        Text(
                            text = nombre,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.5.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                }

                is EstadoDeCuenta.Error -> {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        LineaDeLaCuenta(texto = stringResource(R.string.cuenta_error))
                        // A reason that is empty or only whitespace is skipped, so the error state
                        // does not gain an empty second line.
                        if (cuenta.motivo.isNotBlank()) {
                            LineaDeLaCuenta(texto = cuenta.motivo)
                        }
                    }
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
            }
        }
        salida.nota?.let { LineaDeLaCuenta(texto = it) }
    }
}

/** Línea apagada de texto pequeño, de hasta dos líneas y cortada con puntos suspensivos si no cabe. */
@Composable
private fun LineaDeLaCuenta(
    texto: String,
    modificador: Modifier = Modifier,
) {
    // Up to two lines before the ellipsis. When the caller passes a weighted modifier, this text
    // gives up width before the button next to it does.
    Text(
        text = texto,
        modifier = modificador,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = MaterialTheme.typography.bodySmall,
    )
}

// Botón circular de tres puntos que despliega un menú con la opción de
// desconectar la salida `nombre`. Al elegirla, el menú se cierra antes de
// avisar con `alDesconectar`.
@Composable
private fun MenuDeLaSalida(
    nombre: String,
    alDesconectar: () -> Unit,
) {
    // abierto uses remember, not rememberSaveable, so the menu starts closed again after the
    // activity is recreated.
    var abierto by remember { mutableStateOf(false) }
    // The description includes the destination name, so a screen reader can tell apart the menu
    // buttons of several cards.
    val masOpciones = stringResource(R.string.salida_mas_opciones, nombre)

    // The outer Box anchors the DropdownMenu. The menu is placed relative to this box, which has
    // the same bounds as the three-dot button.
    Box(modifier = Modifier) {
        // Both sides reuse altoDelInterruptor, so the button is as tall as the switch beside it.
        // clip comes before clickable so the ripple is round.
        Box(
            modifier = Modifier
                .size(MedidaDelAsistente.altoDelInterruptor)
                .clip(CircleShape)
                .clickable { abierto = true }
                // Se anuncia como un único botón con su descripción.
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = masOpciones
                },
            contentAlignment = Alignment.Center,
        ) {
            TresPuntos()
        }

        DropdownMenu(
            expanded = abierto,
            onDismissRequest = { abierto = false },
        ) {
            // abierto becomes false before alDesconectar runs, so the menu is already dismissed by
            // the time the caller reacts to the disconnect.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.salida_desconectar, nombre)) },
                onClick = {
                    abierto = false
                    alDesconectar()
                },
            )
        }
    }
}

/** Tres puntos en fila horizontal, centrados en un lienzo de 18 dp. */
@Composable
private fun TresPuntos() {
    // Worked numbers for the 18 dp canvas: separacion is 6 dp, so the centers fall at 3, 9 and 15
    // dp across and 9 dp down, each dot with a 1.7 dp radius. Canvas units are pixels, which is
    // why the radius goes through toPx.
    val tinta = MaterialTheme.colorScheme.onSurfaceVariant
    Canvas(modifier = Modifier.size(18.dp)) {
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
    // One color, onSurface, feeds both the border and the text. The background is transparent, so
    // the card's fill shows through. The height is fixed at altoDelChip, and the padding after
    // clickable keeps Espacio.lg on each side inside the tap area.
    val tinta = MaterialTheme.colorScheme.onSurface
    Box(modifier = modificador.height(MedidaDelAsistente.altoDelChip).cromo(
        forma = formaRedonda,
        fondo = Color.Transparent,
        borde = tinta,
    ).clickable(onClick = alTocar).padding(horizontal = Espacio.lg), contentAlignment = Alignment.Center) {
        Text(text = texto, modifier = Modifier.semantics { role = Role.Button }, color = tinta, maxLines = 1, style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * Interruptor redondeado donde el estado se lee en el propio color: encendido
 * en el color "listo" del estado, apagado en el color de acción del cromo.
 * Deshabilitado se dibuja semitransparente.
 */
@Composable
private fun Interruptor(activo: Boolean, habilitado: Boolean = true) {
    // On uses estado.listo and off uses Cromo.accion. A disabled switch is drawn at 0.4 alpha, the
    // same value as OpacidadDeLaAccionApagada. The padding aireDelInterruptor keeps the knob off
    // the edge of the track.
    val fondo = if (activo) MaterialTheme.estado.listo else Cromo.accion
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
            // The knob is onSurface in both states, so on and off differ only by the track color
            // and the knob's side, not by the knob itself.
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

// The destination-address text field of the assistant, with its placeholder
// and its error or outline border.
@Composable
internal fun CampoDeLaDireccionDelAsistente(
    valor: String,
    invalida: Boolean,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The hint is read once and used twice: as the visible placeholder and as the spoken editable
    // text when the field is empty.
    val pista = stringResource(R.string.destination_server_hint)
    // An invalid address switches both the border color to error and the stroke to Trazo.grueso. A
    // valid one uses outlineVariant at Trazo.fino.
    val trazo = if (invalida) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outlineVariant
    Box(
        modificador.fillMaxWidth().height(MedidaDelAsistente.altoDeLaDireccion)
            .cromo(MaterialTheme.shapes.small, fondo = MaterialTheme.colorScheme.background,
                borde = trazo, grosor = if (invalida) Trazo.grueso else Trazo.fino)
            .padding(horizontal = MedidaDelAsistente.rellenoDeLaDireccion),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder and the field share the Box at CenterStart. The placeholder is composed
        // first, so the field draws over it, and it disappears as soon as valor has any character.
        if (valor.isEmpty()) {
            Text(pista, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
        }
        // The field is controlled: it shows valor and reports every edit through alCambiar, so the
        // text changes only when the caller passes the new value back. decorationBox returns the
        // bare inner field because the Box above already draws border and padding. The keyboard is
        // set to the Uri type with a Done action.
        BasicTextField(
            value = valor, onValueChange = alCambiar,
            modifier = Modifier.fillMaxWidth()
                .semantics { editableText = AnnotatedString(valor.ifEmpty { pista }) },
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            singleLine = true, cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            decorationBox = { campo -> campo() },
        )
    }
}

// Tarjeta del servidor propio: su nombre, un conmutador y el campo de la dirección.
@Composable
internal fun TarjetaDelServidorPropio(
    nombre: String,
    nombreAccesible: String,
    activo: Boolean,
    direccion: String,
    direccionInvalida: Boolean,
    alAlternar: () -> Unit,
    alEscribir: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Stacks the switch row, the address field and, when the address is invalid, an error line,
    // separated by aireDelServidor. The switch row mirrors TarjetaDeSalida with the fixed SERVIDOR
    // icon and no account row.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.pieza,
            )
            .padding(
                start = MedidaDelAsistente.rellenoDeLaFila,
                top = Espacio.md,
                end = MedidaDelAsistente.rellenoDeLaFila,
                bottom = Espacio.md,
            ),
        verticalArrangement = Arrangement.spacedBy(MedidaDelAsistente.aireDelServidor),
    ) {
        // onValueChange ignores the Boolean it gets and calls alAlternar, so the caller flips
        // activo itself. No enabled flag is passed, so this row always accepts taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MedidaDelAsistente.altoDelInterruptor)
                .toggleable(
                    value = activo,
                    role = Role.Switch,
                    onValueChange = { alAlternar() },
                )
                .semantics(mergeDescendants = true) {
                    // El nombre del servidor propio va por la acción accesible del
                    // conmutador.
                    contentDescription = nombreAccesible
                },
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDelDestino(
                icono = IconoDeDestino.SERVIDOR,
                activa = activo,
            )
            // El nombre ocupa una sola línea y se trunca con "…".
            Text(
                text = nombre,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.headlineSmall,
            )
            // El padre funde la fila en un único nodo cuyo `contentDescription`
            // es el nombre del servidor.
            Interruptor(
                activo = activo,
            )
        }
        // The address field stays visible whatever activo is, unlike the configuration slot of
        // TarjetaDeSalida, which shows only while active.
        CampoDeLaDireccionDelAsistente(
            valor = direccion,
            invalida = direccionInvalida,
            alCambiar = alEscribir,
        )
        // The error line uses onErrorContainer, while the field border uses error. Both follow the
        // same direccionInvalida flag.
        if (direccionInvalida) {
            Text(
                text = stringResource(R.string.destination_server_invalid),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * El título y la descripción de la publicación, uno debajo del otro y separados por una línea fina.
 * Si alguno está en blanco se muestra su sugerencia en su lugar.
 */
@Composable
fun CamposDeLaPublicacion(
    titulo: String,
    tituloSugerido: String,
    descripcion: String,
    descripcionSugerida: String,
    alEscribirTitulo: (String) -> Unit,
    alEscribirDescripcion: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    Column(
        modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank value is replaced by its suggestion as the row's valor. Opening the editor
        // starts from the suggestion, and saving writes it back. Example: titulo "   " and
        // tituloSugerido "Final" show "Final", and tapping Listo without edits calls
        // alEscribirTitulo("Final").
        FilaDeLaPublicacion(
            etiqueta = stringResource(R.string.destinos_publication_title_label),
            nombreAccesible = stringResource(R.string.destinos_editar_titulo),
            valor = if (titulo.isBlank()) tituloSugerido else titulo,
            alGuardar = alEscribirTitulo,
            limite = LIMITE_DEL_TITULO,
        )
        LineaFinaDelAsistente()
        // The description gets two renglones and no limite. Enter adds a line, only Ctrl or Cmd
        // with Enter or the Listo button close it, and the length warning never appears.
        FilaDeLaPublicacion(
            etiqueta = stringResource(R.string.destinos_publication_description_label),
            nombreAccesible = stringResource(R.string.destinos_editar_descripcion),
            valor = if (descripcion.isBlank()) descripcionSugerida else descripcion,
            alGuardar = alEscribirDescripcion,
            renglones = 2,
        )
    }
}

/**
 * Fila editable de la publicacion: muestra la etiqueta y el valor y, al tocarla,
 * abre un campo para editarlo que se cierra y guarda con "Listo".
 */
@Suppress("LongParameterList")
@Composable
private fun FilaDeLaPublicacion(
    etiqueta: String,
    nombreAccesible: String,
    valor: String,
    alGuardar: (String) -> Unit,
    modificador: Modifier = Modifier,
    limite: Int? = null,
    renglones: Int = 1
) {
    // editando switches between the read-only row and the editor. borrador holds text and cursor
    // while editing and is sent out only through cerrar(true).
    var editando by remember { mutableStateOf(false) }
    var borrador by remember { mutableStateOf(TextFieldValue("")) }
    var recibioElFoco by remember { mutableStateOf(false) }
    val foco = remember { FocusRequester() }
    // excedido counts the draft's characters. With limite 100, a 100-character draft gives false
    // and 101 gives true, which turns the editor border to error and shows destinos_titulo_aviso.
    // With limite null it is always false. borrador keeps its text after cerrar, so the value
    // keeps reflecting the last draft while the row is closed.
    val excedido = limite != null && borrador.text.length > limite

    // TextRange(valor.length) is a collapsed cursor at the end; for "Final" that is offset 5, so
    // typing appends. recibioElFoco is cleared before editando turns true, so the new field's
    // first focus is treated as fresh.
    fun abrir() {
        borrador = TextFieldValue(valor, TextRange(valor.length))
        recibioElFoco = false
        editando = true
    }

    // recibioElFoco is cleared before editando goes false. If the field reports a focus loss as it
    // leaves composition, the onFocusChanged branch then sees false and does not call cerrar
    // again. alGuardar runs last, with the draft's text.
    fun cerrar(guardar: Boolean) {
        recibioElFoco = false
        editando = false
        if (guardar) alGuardar(borrador.text)
    }

    // Pedimos el foco al entrar en edicion.
    LaunchedEffect(editando) {
        // The effect runs after the composition that added the field, so foco is already attached
        // to it. When editando turns false, the effect restarts but requests nothing.
        if (editando) foco.requestFocus()
    }

    // While editing, the row drops its clickable and Button semantics. A tap inside the editor
    // therefore cannot call abrir again and reset borrador to valor.
    val conLaFila = if (editando) {
        Modifier
    } else {
        Modifier
            .clickable { abrir() }
            .semantics(mergeDescendants = true) {
                contentDescription = nombreAccesible
                role = Role.Button
            }
    }

    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = LsSize.touch)
                .then(conLaFila)
                .padding(vertical = Espacio.xs),
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = etiqueta.uppercase(),
                    style = Tipo.etiquetaEnMayusculas,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                if (editando) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The editor box takes the width left next to BotonListo. Its border is
                        // primary while within the limit and error once excedido is true.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .cromo(
                                    MaterialTheme.shapes.small,
                                    MaterialTheme.colorScheme.background,
                                    if (excedido) {
                                        MaterialTheme.colorScheme.error
                                    } else {
                                        MaterialTheme.colorScheme.primary
                                    },
                                    Trazo.fino
                                )
                                .padding(horizontal = MedidaDelAsistente.rellenoDeLaDireccion, vertical = Espacio.sm),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // El estilo de texto es bodyLarge con el color de la superficie.
                            // El teclado de esta fila depende de su tipo:
                            // - Linea: la tecla primaria "Listo" (IME.DONE) dispara onDone; tambien
                            //   cerramos al quedarnos sin foco.
                            // - Multilinea (descripcion): Enter agrega un renglon, asi que la tecla primaria
                            //   NO es "Listo" (IME.Default) y el cierre va por el atajo Ctrl/Cmd+Enter.
                            BasicTextField(
                                value = borrador,
                                onValueChange = { nuevo -> borrador = nuevo },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(foco)
                                    // Perder el foco tambien cierra y guarda. Solo cerramos si tuvimos
                                    // el foco antes, para que el foco inicial no dispare un guardado.
                                    .onFocusChanged { estado ->
                                        if (estado.isFocused) {
                                            recibioElFoco = true
                                        } else if (recibioElFoco) {
                                            cerrar(true)
                                        }
                                    }
                                    .onPreviewKeyEvent { evento ->
                                        val esEnter = evento.type == KeyEventType.KeyDown && evento.key == Key.Enter
                                        // Cases: in a one-line row, Enter closes and saves, and
                                        // returning true keeps the newline out of the field. In
                                        // the description, plain Enter returns false, so the field
                                        // inserts a line, while Ctrl+Enter or Meta+Enter closes
                                        // and saves. Only KeyDown is checked, so each press closes
                                        // once.
                                        if (esEnter && (renglones == 1 || evento.isCtrlPressed || evento.isMetaPressed)) {
                                            cerrar(true)
                                            true
                                        } else {
                                            false
                                        }
                                    }
                                    // Exponemos el texto del campo por semantica.
                                    .semantics { editableText = AnnotatedString(borrador.text) },
                                textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                                keyboardOptions = KeyboardOptions(
                                    imeAction = if (renglones == 1) ImeAction.Done else ImeAction.Default
                                ),
                                // La accion primaria del teclado cierra y guarda.
                                keyboardActions = KeyboardActions(onDone = { cerrar(true) }),
                                maxLines = renglones,
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
                            )
                        }
                        // Boton explicito para cerrar y guardar.
                        BotonListo(
                            alTocar = { cerrar(true) }
                        )
                    }
                } else {
                    // The read-only view keeps valor to one line with an ellipsis, even for the
                    // two-line description.
                    Text(
                        text = valor,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The arrow is hidden while editing, which leaves its space to the editor and the
            // Listo button.
            if (!editando) {
                Image(
                    painter = painterResource(R.drawable.ic_flecha),
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant)
                )
            }
        }
        // The warning sits below the whole row, outside the clickable area, and follows excedido
        // on every recomposition.
        if (excedido) {
            // Aviso de que el texto excede el limite.
            Text(
                text = stringResource(R.string.destinos_titulo_aviso),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                maxLines = 1
            )
        }
    }
}

/** La marca de "está elegida", en vectores propios y a tamaño fijo. */
@Composable
private fun MarcaDeElegida() {
    // The mark uses the same estado.listo color as the ON state of Interruptor and the Listo
    // button.
    val color = MaterialTheme.estado.listo
    // Worked points on the 14 dp canvas: the short stroke runs from about (2.2, 7.6) dp to (5.9,
    // 10.9) dp, and the long stroke continues from that same point to about (12.0, 3.4) dp. Both
    // are 1.8 dp wide with round caps, so the shared end joins smoothly.
    Canvas(modifier = Modifier.size(14.dp)) {
        val trazo = 1.8.dp.toPx()
        drawLine(
            color = color,
            start = Offset(size.width * 0.16f, size.height * 0.54f),
            end = Offset(size.width * 0.42f, size.height * 0.78f),
            strokeWidth = trazo,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = color,
            start = Offset(size.width * 0.42f, size.height * 0.78f),
            end = Offset(size.width * 0.86f, size.height * 0.24f),
            strokeWidth = trazo,
            cap = StrokeCap.Round,
        )
    }
}

/** El botón "Listo" del asistente. */
@Composable
private fun BotonListo(
    alTocar: () -> Unit,
) {
    val forma = MaterialTheme.shapes.small
    // The fill is estado.listo with onPrimary text, merged into one Button node. The LsSize.touch
    // height matches the minimum height of the editable row it sits in.
    Box(
        modifier = Modifier
            .height(LsSize.touch)
            .cromo(forma, MaterialTheme.estado.listo)
            .clickable(onClick = { alTocar() })
            .semantics(mergeDescendants = true) { role = Role.Button }
            .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.destinos_listo),
            color = MaterialTheme.colorScheme.onPrimary,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/** Rótulo chico en mayúsculas de cada sección de la hoja. */
@Composable
fun RotuloDeSeccion(
    texto: String,
    modificador: Modifier = Modifier,
) {
    // heading() lets screen readers jump from section to section. Locale.ROOT keeps the
    // upper-casing independent of the device locale, as in FilaDeEquipo.
    Text(
        text = texto.uppercase(Locale.ROOT),
        modifier = modificador.semantics { heading() },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        style = Tipo.rotuloDeCampo,
    )
}

/** Línea divisoria fina del asistente. */
@Composable
internal fun LineaFinaDelAsistente(modificador: Modifier = Modifier) {
    // A Box exactly Trazo.fino tall, filled with outlineVariant. It is used between the
    // publication rows and at the top of the destinations footer.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(Trazo.fino)
            .background(MaterialTheme.colorScheme.outlineVariant),
    )
}

/**
 * Enlace tenue para agregar un servidor del asistente, con el alto mínimo
 * [MedidaDelAsistente.altoDelEnlace] y el rol de botón para la accesibilidad.
 */
@Composable
internal fun EnlaceDeAgregarServidor(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The text is aligned at the start but the whole width is tappable. clip comes before
    // clickable so the ripple keeps the small shape.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDelEnlace)
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) { role = Role.Button },
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Video quality picker of the setup assistant: the current quality is shown as a tappable row
// that expands into a row of option chips.
@Composable
fun SelectorDeCalidadDelVideo(
    calidad: CalidadDeVideo,
    alElegir: (CalidadDeVideo) -> Unit,
    modificador: Modifier = Modifier,
) {
    // rememberSaveable keeps the expanded state across activity recreation, unlike the menu in
    // MenuDeLaSalida.
    var abierto by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .cromo(forma = MaterialTheme.shapes.medium, fondo = Cromo.pieza)
                .clickable { abierto = !abierto }
                .semantics(mergeDescendants = true) { role = Role.Button }
                .padding(horizontal = MedidaDelAsistente.rellenoDeLaFila, vertical = Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            Icon(
                imageVector = iconoDeCalidad,
                contentDescription = null,
                modifier = Modifier.size(Icono.grande),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                Text(
                    text = stringResource(R.string.video_quality_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The value line formats the current quality's name and detail into
                // R.string.video_quality_value. Both ids come from the mapping functions further
                // down.
                Text(
                    text = stringResource(
                        R.string.video_quality_value,
                        stringResource(nombreDeLaCalidad(calidad)),
                        stringResource(detalleDeLaCalidad(calidad)),
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The arrow turns a quarter turn while open and keeps its drawable direction while
            // closed, so it reflects abierto.
            Image(
                painter = painterResource(R.drawable.ic_flecha),
                contentDescription = null,
                modifier = Modifier
                    .size(Icono.chico)
                    .rotate(if (abierto) 90f else 0f),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
            )
        }
        // Choosing a chip calls alElegir but leaves the picker open; abierto changes only by
        // tapping the header row.
        if (abierto) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            ) {
                // Worked case: calidad MEDIA gives three equally weighted chips, ALTA, MEDIA and
                // BAJA in that order, with only the middle one chosen and marked.
                for (video in ESCALONES_DE_CALIDAD) {
                    val texto = stringResource(nombreDeLaCalidad(video))
                    ChipDeOpcion(
                        texto = texto,
                        elegida = video == calidad,
                        alTocar = { alElegir(video) },
                        modificador = Modifier.weight(1f),
                    )
                }
            }
            Text(
                text = stringResource(R.string.video_quality_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Etiqueta seleccionable al estilo chip: al elegirla cambian el fondo y el color
 * del borde. Si trae avatar, lo muestra vía AvatarDeCuenta; si no, marca la
 * opción elegida con MarcaDeElegida.
 */
@Composable
private fun ChipDeOpcion(
    texto: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    foto: String? = null,
    conAvatar: Boolean = false,
    nombreDelAvatar: String? = null,
) {
    // Chosen chips get a secondaryContainer fill with an outlineVariant border. The others are
    // transparent with an outline border.
    val forma = MaterialTheme.shapes.small
    val relleno: Color = if (elegida) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
    val borde: Color = if (elegida) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.outline

    // selectable with the RadioButton role makes each chip one option of the group set by the
    // parent's selectableGroup. Tapping a chip that is already chosen still calls alTocar.
    Box(
        modifier = modificador
            .height(MedidaDelAsistente.altoDelChip)
            .cromo(forma, relleno, borde, Trazo.fino)
            .selectable(selected = elegida, role = Role.RadioButton, onClick = alTocar)
            .padding(horizontal = Espacio.sm),
        contentAlignment = Alignment.Center,
    ) {
        // With conAvatar the avatar always shows and MarcaDeElegida never does, so an avatar chip
        // shows its choice only by fill, border and text color. Without an avatar, the mark
        // appears before the label only when elegida is true.
        if (conAvatar) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                // El avatar usa nombreDelAvatar o, si falta, el texto del chip.
                AvatarDeCuenta(
                    nombre = nombreDelAvatar ?: texto,
                    foto = foto,
                    tamano = 18.dp,
                    letra = 9.sp,
                )
                EtiquetaDelChip(texto, elegida)
            }
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                if (elegida) MarcaDeElegida()
                EtiquetaDelChip(texto, elegida)
            }
        }
    }
}

/**
 * Labels are 12.5 sp medium weight: onSurface for the chosen chip and onSurfaceVariant for the
 * others.
 */
@Composable
private fun EtiquetaDelChip(texto: String, elegida: Boolean) {
    val base = MaterialTheme.typography.bodyMedium
    Text(
        text = texto,
        style = base.copy(fontSize = 12.5.sp, fontWeight = FontWeight.Medium),
        color = if (elegida) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Nombre legible de cada calidad de vídeo. */
private fun nombreDeLaCalidad(calidad: CalidadDeVideo): Int =
    when (calidad) {
        // This when has no else branch, so a new CalidadDeVideo value stops compilation until it
        // is mapped here and in detalleDeLaCalidad.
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
    // Chips, title and hint stack in one column with Espacio.sm between them. A null titulo and a
    // null pista each remove their line entirely.
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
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
                // Each chip gets weight 1f, so with three options each takes a third of the width
                // after the spacing. Long labels are cut with an ellipsis instead of growing the
                // chip.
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
            // In FlowRow the chips keep their natural width and wrap onto new lines. No weight is
            // passed here. A chip counts as chosen when opcion.valor == elegida by equals: if no
            // option matches, none is marked, and if several do, all are.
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
        if (pista != null) {
            Text(
                text = pista,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Selector de la visibilidad del directo de YouTube.
 */
@Composable
fun SelectorDeVisibilidadDeYoutube(
    visibilidad: VisibilidadDeYoutube,
    alElegir: (VisibilidadDeYoutube) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The options are rebuilt on every composition, in the fixed order of
    // VISIBILIDADES_DE_YOUTUBE. A null title and no hint leave only the chip row.
    val opciones = VISIBILIDADES_DE_YOUTUBE.map { v ->
        OpcionDelSelector(v, stringResource(nombreDeLaVisibilidad(v)))
    }
    SelectorDeChips(
        null,
        opciones = opciones,
        elegida = visibilidad,
        alElegir = alElegir,
        modificador = modificador,
    )
}

/**
 * Selector de la visibilidad del directo de Facebook — simétrico al de YouTube.
 */
@Composable
fun SelectorDeVisibilidadDeFacebook(
    visibilidad: VisibilidadDeFacebook,
    alElegir: (VisibilidadDeFacebook) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Same construction as the YouTube selector, with the Facebook list and its own string
    // mapping. The chips stay on one row with equal widths.
    val opciones = VISIBILIDADES_DE_FACEBOOK.map { v ->
        OpcionDelSelector(v, stringResource(nombreDeLaVisibilidadDeFacebook(v)))
    }
    SelectorDeChips(
        null,
        opciones = opciones,
        elegida = visibilidad,
        alElegir = alElegir,
        modificador = modificador,
    )
}

/**
 * Selector del destino del directo de Facebook: el perfil personal o una página. La primera
 * chip es el perfil (con su foto y su nombre, si los hay); las siguientes, una por página,
 * cada una con su propia foto.
 *
 * Si el destino no está entre las opciones, queda seleccionado el perfil.
 */
@Composable
fun SelectorDeDestinoDeFacebook(
    destino: DestinoDeFacebook,
    paginas: List<ParPaginaFacebook>,
    alElegir: (DestinoDeFacebook) -> Unit,
    modificador: Modifier = Modifier,
    fotoDelPerfil: String? = null,
    nombreDelPerfil: String? = null,
) {
    // The profile chip always comes first and shows an avatar from fotoDelPerfil and
    // nombreDelPerfil. With an empty paginas list, it is the only chip.
    val opciones = buildList<OpcionDelSelector<DestinoDeFacebook>> {
        add(
            OpcionDelSelector(
                valor = DestinoDeFacebook.Perfil,
                etiqueta = stringResource(R.string.facebook_destination_profile),
                foto = fotoDelPerfil,
                conAvatar = true,
                nombreDelAvatar = nombreDelPerfil,
            ),
        )
        // Each page becomes a Pagina value built from its id and name. Example: a page with a
        // blank name and id "42" is labelled "42".
        paginas.forEach { pagina ->
            add(
                OpcionDelSelector(
                    valor = DestinoDeFacebook.Pagina(pagina.id, pagina.nombre),
                    // Sin nombre, mejor el id que nada.
                    etiqueta = pagina.nombre.ifBlank { pagina.id },
                    foto = pagina.foto,
                    conAvatar = true,
                ),
            )
        }
    }
    // Las chips se comparan por la clave, no por el destino entero.
    val seleccion = opciones.firstOrNull { it.valor.clave == destino.clave }
        ?.valor ?: DestinoDeFacebook.Perfil
    // seleccion is always the value of one of the options, so the equals check inside
    // SelectorDeChips marks exactly that chip. If two chips share a clave, the first wins. If none
    // matches, Perfil is chosen. The chips flow over several lines because a variable number of
    // pages is expected.
    SelectorDeChips(
        null,
        opciones = opciones,
        elegida = seleccion,
        alElegir = alElegir,
        enUnaFila = false,
        modificador = modificador,
    )
}

/**
 * The when has no else branch, so every VisibilidadDeYoutube value needs a string here.
 */
@StringRes
private fun nombreDeLaVisibilidad(visibilidad: VisibilidadDeYoutube): Int = when (visibilidad) {
    VisibilidadDeYoutube.PUBLICA -> R.string.youtube_visibility_public
    VisibilidadDeYoutube.NO_LISTADA -> R.string.youtube_visibility_unlisted
    VisibilidadDeYoutube.PRIVADA -> R.string.youtube_visibility_private
}

/**
 * Same mapping for Facebook; a new VisibilidadDeFacebook value needs a branch here.
 */
@StringRes
private fun nombreDeLaVisibilidadDeFacebook(visibilidad: VisibilidadDeFacebook): Int = when (visibilidad) {
    VisibilidadDeFacebook.PUBLICA -> R.string.facebook_visibility_public
    VisibilidadDeFacebook.AMIGOS -> R.string.facebook_visibility_friends
    VisibilidadDeFacebook.SOLO_YO -> R.string.facebook_visibility_self
}

/**
 * Bottom-sheet container: top corners rounded with Radio.muyGrande, a Cromo.pieza background, a
 * centered handle, then the caller's content. The padding comes before verticalScroll, so it stays
 * fixed around the scrolling viewport instead of scrolling away.
 */
@Composable
fun HojaDelAsistente(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = Radio.muyGrande, topEnd = Radio.muyGrande))
            .background(Cromo.pieza)
            // Absorbs taps on the margins and the handle so they don't reach the scrim.
            .pointerInput(Unit) { detectTapGestures { } }
            .padding(
                start = LsSize.screen,
                top = Espacio.md,
                end = LsSize.screen,
                bottom = Espacio.xxxl,
            )
            // Sin esto, una hoja alta se corta en vez de desplazarse.
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Asa de la hoja, centrada arriba.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = Espacio.sm)
                .size(MedidaDelAsistente.asaDeLaHoja, MedidaDelAsistente.altoDeLaBarra)
                .clip(formaRedonda)
                .background(MaterialTheme.colorScheme.outline),
        )
        // Caller content follows the handle in the same column, with Espacio.sm spacing and start
        // alignment, inside the scrollable area.
        contenido()
    }
}

/**
 * A chosen sheet row is filled with Cromo.accion and outlined in primary at Trazo.grueso. An
 * unchosen one is transparent and gets null as its border. The row is merged into one radio-button
 * node described by accesible.
 */
@Composable
fun FilaDeLaHojaConEscudo(
    nombre: String,
    accesible: String,
    elegida: Boolean,
    color: Int,
    logo: Bitmap?,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.medium
    val cromoDeLaFila = if (elegida) Cromo.accion else Color.Transparent
    val bordeDeLaFila = if (elegida) MaterialTheme.colorScheme.primary else null
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeLaHoja)
            .cromo(forma, cromoDeLaFila, bordeDeLaFila, Trazo.grueso)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                contentDescription = accesible
                selected = elegida
                role = Role.RadioButton
            }
            .padding(horizontal = Espacio.md),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaHoja),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // vacio is fixed to false, so the emblem shows the logo when present and otherwise the
        // filled shield icon, never the dotted ring.
        EscudoDelAsistente(
            color = color,
            logo = logo,
            tamano = MedidaDelAsistente.escudoChico,
            anillo = MedidaDelAsistente.anilloChico,
            dibujo = iconoDeEscudo,
            dibujoDe = MedidaDelAsistente.dibujoChico,
            vacio = false,
        )
        Text(
            text = nombre,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Una fila simple de una hoja del asistente: solo el nombre, en una línea.
 *
 * La fila elegida se rellena con el color de acción de [Cromo] y lleva canto en
 * `colorScheme.primary`; las no elegidas quedan transparentes y sin canto. Para el
 * lector de pantalla la fila entera se fusiona, se anuncia con [accesible] y se
 * comporta como un botón de radio.
 */
@Composable
fun FilaDeLaHojaSimple(
    nombre: String,
    accesible: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.medium
    // These are the same cromo arguments as FilaDeLaHojaConEscudo, so both kinds of sheet rows
    // match when chosen and when not.
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeLaHoja)
            .cromo(
                forma,
                if (elegida) Cromo.accion else Color.Transparent,
                if (elegida) MaterialTheme.colorScheme.primary else null,
                Trazo.grueso,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                contentDescription = accesible
                selected = elegida
                role = Role.RadioButton
            }
            .padding(horizontal = Espacio.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = nombre,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * La fila de una hoja para crear algo nuevo: ancho completo, borde punteado con el
 * color `outline` del tema y el texto centrado. Para el lector de pantalla se
 * fusiona y se anuncia como botón.
 */
@Composable
fun FilaDeCrearDeLaHoja(texto: String, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // The dotted edge uses the default Trazo.fino thickness and the medium shape, setting this row
    // apart from the filled chosen rows around it.
    Box(
        modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeCrear)
            .cantoPunteado(MaterialTheme.shapes.medium, MaterialTheme.colorScheme.outline)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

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
    val tinte = MaterialTheme.colorScheme.onSurfaceVariant
    // There are four cases. GRABAR and SERVIDOR draw a tinted icon and ignore activa. YOUTUBE and
    // FACEBOOK hand activa to MarcaDeLaPlataforma to fade the brand mark.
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
        IconoDeDestino.YOUTUBE -> MarcaDeLaPlataforma(R.drawable.ic_youtube, activa, modificador)
        IconoDeDestino.FACEBOOK -> MarcaDeLaPlataforma(R.drawable.ic_facebook, activa, modificador)
    }
}

/**
 * La marca de la plataforma: a todo color si está activa; atenuada y en gris si no.
 */
@Composable
private fun MarcaDeLaPlataforma(dibujo: Int, activa: Boolean, modificador: Modifier) {
    // When inactive, two effects stack: FiltroDeLaMarcaApagada's SrcIn tint replaces the mark's
    // colors while keeping its alpha, and OpacidadDeLaMarcaApagada fades the result.
    Image(
        painterResource(dibujo),
        contentDescription = null,
        modifier = modificador
            .size(Icono.grande)
            .alpha(if (activa) 1f else OpacidadDeLaMarcaApagada),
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
                // The outline is rebuilt from the current size and layout direction each time the
                // cache refreshes. A resized node, or a shape that depends on direction, gets a
                // matching edge.
                val contorno = forma.createOutline(size, layoutDirection, this)
                // The dash intervals are in pixels, not dp: 10 px on and 10 px off. On a dense
                // screen the dashes therefore look shorter. Only the stroke width comes from
                // grosor in dp.
                val trazo = Stroke(
                    width = grosor.toPx(),
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(LARGO_DEL_PUNTEADO, 10f),
                        phase = 0f,
                    ),
                )
                onDrawWithContent {
                    // The content is drawn first, so the dotted edge paints over it. The stroke is
                    // centered on the outline, so half its width falls outside the node's bounds.
                    drawContent()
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
