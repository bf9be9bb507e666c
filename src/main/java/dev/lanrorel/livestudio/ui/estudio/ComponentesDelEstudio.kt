package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AumentosDeZoom
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.ui.cuenta.AperturaDelNavegador
import dev.lanrorel.livestudio.ui.nombreDeEscena
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.extra
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import dev.lanrorel.livestudio.ui.theme.tipo
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/** Etiqueta del disco del tirador. */
const val EtiquetaDelDiscoDelTirador = "tirador.disco"

private const val MEDIO_DECIMAL = 0.05f

private const val MEDIO_POR_CIENTO = 0.005f

private const val TOLERANCIA_DEL_IMAN = 0.2f

/** Ancho de la marca clara. */
private val SignoDeMarcaAnchoClaro = 52.dp

/** Punto redondo de estado, del color dado. */
@Composable
fun PuntoDeEstado(
    color: Color,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier comes before the fixed size, so its own modifiers apply first.
    Box(modificador.size(Espacio.sm).background(color, formaRedonda))
}

/** Escudo del equipo: círculo con la insignia centrada. */
@Composable
fun EscudoDeEquipo(modificador: Modifier = Modifier) {
    // A single LADO gives a square box, so formaRedonda draws it as a full circle.
    Box(
        modificador
            .size(MedidasDelEscudo.LADO)
            .background(MaterialTheme.colorScheme.inverseSurface, formaRedonda),
        contentAlignment = Alignment.Center,
    ) {
        // The null description leaves the insignia unlabeled for accessibility services. Its tint,
        // inverseOnSurface, is the colour paired with the inverseSurface disc behind it.
        Icon(
            imageVector = iconoDeEscudo,
            contentDescription = null,
            modifier = Modifier.size(MedidasDelEscudo.INSIGNIA),
            tint = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
}

// ───────── Tarjeta de equipo ─────────
// Escudo y nombre del equipo arriba; debajo, el marcador de goles entre los signos de restar y sumar.
@Composable
fun TarjetaDeEquipo(
    nombre: String,
    goles: Int,
    nombreSumar: String,
    nombreRestar: String,
    alSumar: () -> Unit,
    alRestar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier goes first, so its size and placement apply outside the chrome and the
    // inner padding.
    Column(
        modifier = modificador.cromo(MaterialTheme.shapes.medium, Cromo.pieza).padding(Espacio.sm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EscudoDeEquipo()
            // The name takes whatever width the crest leaves. Its size steps down from 16 sp to 12
            // sp to fit one line, and only then is it cut with an ellipsis.
            Text(
                text = nombre,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 12.sp,
                    maxFontSize = 16.sp,
                ),
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SignoDeMarca(
                signo = stringResource(R.string.marcador_menos),
                nombre = nombreRestar,
                alTocar = alRestar,
                ancho = LsSize.touch,
            )
            // Weight 1 makes the score fill the space between the two signs, so it stays centred
            // however wide the card is. Goals are printed as given, with no clamping, so a
            // negative count shows its minus sign.
            Text(
                text = goles.toString(),
                style = MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The two signs are not symmetric. Minus is LsSize.touch wide, while plus uses
            // SignoDeMarcaAnchoClaro and the light variant.
            SignoDeMarca(
                signo = stringResource(R.string.marcador_mas),
                nombre = nombreSumar,
                alTocar = alSumar,
                ancho = SignoDeMarcaAnchoClaro,
                claro = true,
            )
        }
    }
}

/**
 * Signo de marca del Estudio: el [signo] centrado en una caja pulsable de alto táctil y
 * anchura [ancho].
 *
 * [claro] usa `primary` para el cromo y `onPrimary` para el texto. La variante oscura usa
 * `Cromo.accion` para el cromo y `onSurface` para el texto.
 */
@Composable
fun SignoDeMarca(
    signo: String,
    nombre: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    ancho: Dp = LsSize.touch,
    claro: Boolean = false,
) {
    val formaSigno = MaterialTheme.shapes.small
    // The height is always LsSize.touch, whatever ancho is, so a narrow mark keeps the full touch
    // height.
    Box(
        modifier = modificador
            .height(LsSize.touch)
            .width(ancho)
            .cromo(
                forma = formaSigno,
                fondo = if (claro) MaterialTheme.colorScheme.primary else Cromo.accion,
            )
            .clickable(onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // mergeDescendants lets the box and its text take focus as one button.
                role = Role.Button
                contentDescription = nombre
            },
        contentAlignment = Alignment.Center,
    ) {
        // The text colour follows claro, just as the fill colour does.
        Text(
            text = signo,
            style = MaterialTheme.tipo.numeroChapa,
            color = if (claro) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
    }

}

/** Botón circular de girar (icono [iconoDeGirar]). Si no está [habilitado], se atenúa y
 *  no responde a toques. */
@Composable
fun BotonDeGirar(nombre: String, habilitado: Boolean, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // Alpha comes before cromo and clickable in the chain, so the fill and the icon dim together
    // when the button is disabled. Disabled taps are ignored, but the node stays in the layout.
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .alpha(if (habilitado) 1f else Opacidad.apagada)
            .cromo(forma = formaRedonda, fondo = Cromo.accion)
            .clickable(enabled = habilitado, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // The icon has no description of its own, so nombre is the only thing read for
                // this merged button.
                role = Role.Button
                contentDescription = nombre
                // Se anuncia como desactivado mientras no responde a toques.
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) { Icon(imageVector = iconoDeGirar, contentDescription = null, modifier = Modifier.size(Icono.grande), tint = MaterialTheme.colorScheme.onSurface) }
}

// Desplazamiento vertical del disco hacia arriba dentro del tirador.
private val AireDelTirador = 0f

/** Tirador del panel: avisa del inicio del arrastre, del desplazamiento
 *  acumulado desde ese inicio y del final o la cancelación del gesto. */
@Composable
fun TiradorDelPanel(
    nombre: String,
    alEmpezarArrastre: () -> Unit,
    alArrastrar: (Offset) -> Unit,
    alSoltar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The handler reads these states when events arrive, so newer callbacks take effect without
    // restarting the gesture.
    val empezar = rememberUpdatedState(alEmpezarArrastre)
    val arrastrar = rememberUpdatedState(alArrastrar)
    val soltar = rememberUpdatedState(alSoltar)
    // The State holders keep their identity across recompositions, so the handler is built once
    // and pointerInput(Unit) never restarts.
    val gestosDeArrastre = remember(empezar, soltar, arrastrar) {
        PointerInputEventHandler {
            var acumulado = Offset.Zero
            // Deltas are summed so alArrastrar always gets the total since the gesture began, e.g.
            // deltas (3,0) then (2,1) give (5,1).
            detectDragGestures(
                onDragStart = {
                    acumulado = Offset.Zero
                    empezar.value()
                },
                onDragEnd = { soltar.value() },
                onDragCancel = { soltar.value() },
                onDrag = { cambio, delta ->
                    cambio.consume()
                    acumulado += delta
                    arrastrar.value(acumulado)
                },
            )
        }
    }

    Box(
        modificador
            .size(LsSize.studioAction)
            .pointerInput(Unit, gestosDeArrastre)
            .semantics(mergeDescendants = true) {
                // The disc icon has no description of its own, so this merged name is the only one
                // read out.
                contentDescription = nombre
            },
        contentAlignment = Alignment.BottomEnd,
    ) {
        // Negative y lifts the disc by AireDelTirador dp from the bottom-end corner.
        Box(
            Modifier
                .size(LsSize.touch)
                .offset(y = -AireDelTirador.dp)
                .testTag(EtiquetaDelDiscoDelTirador)
                .cromo(
                    formaRedonda,
                    MaterialTheme.extra.studioPanel,
                    MaterialTheme.colorScheme.outlineVariant,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = iconoDeMover,
                contentDescription = null,
                modifier = Modifier.size(Icono.chico),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Acción redonda con cromo y etiqueta accesible.
 */
@Composable
fun BotonDeEscenaConIcono(nombre: String, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // Merged semantics present the whole round action as one button named by nombre, so screen
    // readers read a single element.
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, Cromo.accion)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = nombre },
        contentAlignment = Alignment.Center
    ) {
        // The description is null because the parent Box already announces nombre; repeating it
        // would read twice.
        Icon(iconoDeEscena, contentDescription = null, modifier = Modifier.size(Icono.grande), tint = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Botón del micrófono. Al silenciar usa el color primario de fondo y onPrimary para el glifo.
 */
@Composable
fun BotonDeMicro(
    nombre: String,
    silenciado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The glyph color pairs with the background below: onPrimary over primary when muted,
    // onSurface over Cromo.accion otherwise.
    val contenido = if (silenciado) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    val fondo = if (silenciado) MaterialTheme.colorScheme.primary else Cromo.accion
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, fondo)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = nombre },
        contentAlignment = Alignment.Center
    ) {
        // Only the drawable changes with silenciado; the size stays Icono.chico in both states.
        Icon(
            painter = painterResource(
                if (silenciado) R.drawable.ic_estudio_micro_off else R.drawable.ic_estudio_micro
            ),
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            tint = contenido
        )
    }
}

// ─── Botón de emisión e indicador de destino ─────────────────────────────────

/**
 * Botón de acción del estudio. `secundaria` lo muestra con fondo transparente y borde y
 * texto del color al aire en lugar del color primario.
 */
@Composable
fun BotonDeEmision(
    texto: String,
    nombre: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    secundaria: Boolean = false,
) {
    val forma = MaterialTheme.shapes.medium
    val fondo = if (secundaria) Color.Transparent else MaterialTheme.colorScheme.primary
    val borde = if (secundaria) MaterialTheme.estado.alAire else MaterialTheme.colorScheme.primary
    val colorDelTexto = when {
        secundaria -> MaterialTheme.estado.alAire
        // A secondary button keeps the on-air text colour even when disabled; only the alpha marks
        // that state.
        habilitado -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onSurface
    }
    Box(
        modifier = modificador
            .height(LsSize.studioAction)
            .alpha(if (habilitado) 1f else Opacidad.apagada)
            .cromo(forma, fondo, borde, Trazo.fino)
            .clickable(enabled = habilitado, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        // Kept to one line with an ellipsis so long labels cannot grow past the fixed action
        // height.
        Text(
            text = texto,
            style = MaterialTheme.typography.titleLarge,
            color = colorDelTexto,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Chip de un destino de stream en Estudio: punto de estado + nombre. Es SOLO indicador,
 * no un toggle. El color del punto lo da [colorDeDestino] según el [EstadoConexion].
 */
@Composable
fun ChipDeDestino(
    nombre: String,
    estado: EstadoConexion,
    modificador: Modifier = Modifier,
) {
    // The state is resolved to a word so the spoken description carries it, since the dot's colour
    // alone conveys nothing to screen readers.
    val etiquetaEstado = stringResource(palabraDeDestino(estado))
    val descripcion = stringResource(R.string.cd_destino_estado, nombre, etiquetaEstado)
    // `cromo` comes before padding, so the shape, fill and border enclose the padded content.
    Row(
        modifier = modificador
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.extra.studioPanel,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .semantics(mergeDescendants = true) { contentDescription = descripcion }
            .padding(horizontal = Espacio.md, vertical = Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
    ) {
        // Only a coloured dot; the chip has no click handler, matching its indicator-only role.
        PuntoDeEstado(colorDeDestino(estado))
        Text(
            text = nombre,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Chip that opens a publication link, in the Facebook app when the link belongs to Facebook
// and in the browser otherwise, styled as a tappable panel.
@Composable
fun ChipDeAbrirLaPublicacion(
  enlace: String,
  modificador: Modifier = Modifier,
  /**
   * Por defecto abre el enlace directamente.
   */
  alAbrir: ((String) -> Unit)? = null,
) {
  val contexto = LocalContext.current
  // A caller-supplied alAbrir replaces the default entirely. The default is remembered per
  // context, so recomposition reuses the same lambda instead of building a new one each time.
  val abrir = alAbrir ?: remember(contexto) {
    { urlAAbrir: String ->
      if (AperturaDelNavegador.esDeFacebook(urlAAbrir)) {
        // Links recognized as Facebook's go to the Facebook app; every other link goes to the
        // browser.
        AperturaDelNavegador.abrirEnFacebook(contexto, urlAAbrir)
      } else {
        AperturaDelNavegador.abrir(contexto, urlAAbrir)
      }
    }
  }
  // Padding comes after clickable, so the padded area is tappable too, and merged semantics make
  // the label read as one button.
  Row(
    modifier =
      modificador
        .cromo(
          forma = MaterialTheme.shapes.small,
          fondo = MaterialTheme.extra.studioPanel,
          borde = MaterialTheme.colorScheme.primary,
          grosor = Trazo.fino,
        )
        .clickable { abrir(enlace) }
        .semantics(mergeDescendants = true) { role = Role.Button }
        .padding(horizontal = Espacio.md, vertical = Espacio.xs),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A single line with ellipsis keeps the chip's height fixed when the label is long.
    Text(
      text = stringResource(R.string.estudio_open_publication),
      style = MaterialTheme.typography.labelMedium,
      color = MaterialTheme.colorScheme.primary,
      maxLines = 1,
      softWrap = false,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

/**
 * Chip de la fuente de archivo. El rótulo, la descripción de accesibilidad y los
 * colores cambian según la fuente esté al aire o quede por elegir; al tocarlo se
 * llama a [alTocar].
 */
@Composable
fun ChipDeFuenteDeArchivo(
    alAire: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val rotulo = stringResource(
        if (alAire) R.string.fuente_archivo_activa else R.string.fuente_archivo_elegir,
    )
    val descripcion = stringResource(
        if (alAire) R.string.cd_fuente_archivo_activa else R.string.cd_fuente_archivo_disponible,
    )
    Row(
        modifier =
            modificador
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    fondo = MaterialTheme.extra.studioPanel,
                    borde = if (alAire) MaterialTheme.extra.warn else MaterialTheme.colorScheme.outlineVariant,
                )
                .clickable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    contentDescription = descripcion
                    role = Role.Button
                }
                .padding(horizontal = Espacio.md, vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot follows the border: warning color when the source is on air, muted otherwise.
        PuntoDeEstado(
            if (alAire) MaterialTheme.extra.warn else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // One line with an ellipsis keeps the chip's height fixed when a translated label runs
        // long.
        Text(
            rotulo,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Palabra de una salida, de cara al operador, según el estado de su conexión. */
private fun palabraDeDestino(estado: EstadoConexion): Int =
    when (estado) {
        // The when has no else, so a new EstadoConexion value fails to compile until it gets a
        // word here and a color in colorDeDestino.
        EstadoConexion.FUERA -> R.string.salida_fuera
        EstadoConexion.CONECTANDO -> R.string.salida_conectando
        EstadoConexion.AL_AIRE -> R.string.salida_al_aire
        EstadoConexion.SIN_CONEXION -> R.string.salida_caida
        EstadoConexion.GRABANDO -> R.string.salida_grabando
    }

/** Color de una salida según su conexión. */
@Composable
private fun colorDeDestino(estado: EstadoConexion): Color =
    when (estado) {
        EstadoConexion.FUERA -> MaterialTheme.colorScheme.onSurfaceVariant
        EstadoConexion.CONECTANDO -> MaterialTheme.extra.warn
        EstadoConexion.AL_AIRE -> MaterialTheme.extra.ok
        // CONECTANDO and SIN_CONEXION share the warning color, so only the word from
        // palabraDeDestino tells them apart.
        EstadoConexion.SIN_CONEXION -> MaterialTheme.extra.warn
        EstadoConexion.GRABANDO -> MaterialTheme.estado.listo
    }

/**
 * Píldora de aviso de red: muestra [texto] en una sola línea sobre el color de
 * advertencia, con el mismo cromo que el resto de los estados.
 */
@Composable
fun PildoraDeSinRed(
    texto: String,
    modificador: Modifier = Modifier,
) {
    Box(
        modifier =
            modificador
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    fondo = MaterialTheme.extra.warn,
                )
                .padding(horizontal = Espacio.md, vertical = Espacio.sm),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            texto,
            style = Tipo.chipDeEstado,
            color = MaterialTheme.colorScheme.onError,
            maxLines = 1,
        )
    }
}

/** Banda de aviso (warning) con texto + acción opcional, en el lenguaje del cromo HUD. */
@Composable
fun LineaDeAviso(
    texto: String,
    modificador: Modifier = Modifier,
    textoBoton: String? = null,
    alTocarBoton: (() -> Unit)? = null,
) {
    val warn = MaterialTheme.extra.warn
    Row(
        modificador
            .fillMaxWidth()
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colorScheme.tertiaryContainer, warn)
            .padding(Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the message all the width the button leaves, so a long message wraps
        // instead of pushing the button off the row.
        Text(
            texto,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
        )
        // The button is only shown when both its label and its action are given
        if (textoBoton != null && alTocarBoton != null) {
            // The padding comes after clickable, so the padded area is clickable too; the height
            // keeps the target at LsSize.touch.
            Box(
                Modifier
                    .height(LsSize.touch)
                    .cromo(MaterialTheme.shapes.small, warn, warn)
                    .clickable(onClick = alTocarBoton)
                    .semantics(mergeDescendants = true) {
                        // mergeDescendants makes the box and its inner Text one accessibility
                        // node, announced as a button labelled with textoBoton.
                        role = Role.Button
                        contentDescription = textoBoton
                    }
                    .padding(horizontal = Espacio.lg),
                contentAlignment = Alignment.Center,
            ) {
                // Kept to one line so the label fits the fixed button height.
                Text(
                    textoBoton,
                    color = MaterialTheme.colorScheme.onTertiary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                )
            }
        }
    }
}

// Lays the scenes out in a row and draws each one as a selectable, labelled box.
@Composable
fun FilaDeEscenas(
    escenaActiva: Escena,
    alElegir: (Escena) -> Unit,
    modificador: Modifier = Modifier,
) {
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.Top,
    ) {
        // Boxes follow Escena's declaration order; each new entry adds a box and narrows the rest.
        Escena.entries.forEach { escena ->
            val nombre = stringResource(nombreDeEscena(escena))
            // Escena is an enum, so exactly one box is marked active.
            val activa = escena == escenaActiva
            val descripcionEscena =
                stringResource(
                    if (activa) {
                        R.string.pulido_cd_escena_al_aire
                    } else {
                        R.string.pulido_cd_escena_fuera
                    },
                    nombre,
                )
            // weight(1f) splits the row width evenly after the xs gaps. The active box stays
            // clickable too, so alElegir can receive the scene already active.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(LsSize.studioAction)
                        .cromo(
                            forma = MaterialTheme.shapes.medium,
                            fondo = if (activa) MaterialTheme.colorScheme.primary else Cromo.accion,
                        ).clickable { alElegir(escena) }
                        .semantics(mergeDescendants = true) {
                            // mergeDescendants folds the Text into this node, so accessibility
                            // services read descripcionEscena once, as a button whose selected
                            // state follows activa.
                            role = Role.Button
                            contentDescription = descripcionEscena
                            selected = activa
                        },
                contentAlignment = Alignment.Center,
            ) {
                // One line with an ellipsis keeps long translated names inside the fixed
                // studioAction height.
                Text(
                    nombre,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (activa) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Botón para abrir o cerrar el bloque de zoom.
 */
@Composable
fun BotonDeZoom(
    nombre: String,
    abierto: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // El estado abierto usa Primary.
    val acento = if (abierto) MaterialTheme.colorScheme.primary else Cromo.accion

    Box(
        modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, acento)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                // Selected exposes the open state to accessibility services, since on screen only
                // the colors change between states.
                selected = abierto
            },
        contentAlignment = Alignment.Center,
    ) {
        // No description here, because the merged Box semantics already announce nombre and a
        // second label would duplicate it.
        Icon(
            iconoDeZoom,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande),
            tint = if (abierto) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
    }
}

/**
 * Muestra la barra de zoom con los límites, el valor actual y los aumentos del equipo.
 */
@Composable
fun BloqueDeZoom(
    zoom: ZoomDelEquipo,
    alCambiarLaBarra: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The zoom fields pass through unchanged, and this block adds no clamping of its own.
    BarraDeZoom(
        minimo = zoom.minimo,
        maximo = zoom.maximo,
        actual = zoom.actual,
        aumentos = zoom.aumentos,
        alCambiar = alCambiarLaBarra,
        modificador = modificador,
    )
}

/**
 * La barra de zoom: un Canvas con la semántica de un control deslizante: `setProgress` para que
 * TalkBack pueda escalar, un rango fraccional normalizado y un estado que nombra el valor.
 */
@Composable
fun BarraDeZoom(
    minimo: Float,
    maximo: Float,
    actual: Float,
    aumentos: List<Float>,
    alCambiar: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombre = stringResource(R.string.cd_barra_de_zoom)
    // El pedido del usuario se muestra hasta que el motor lo confirma.
    var enLaMano by remember { mutableStateOf<Float?>(null) }
    // The pending request takes precedence over the engine value while it is set.
    val valor = enLaMano ?: actual
    // Un valor ilegible (NaN, infinito o <= 0) se muestra como 1×, para que la posición y el
    // valor anunciado sigan coincidiendo.
    val mostrado = if (valor.isFinite() && valor > 0f) valor else 1f
    val valorAnunciado = stringResource(R.string.cd_zoom_valor_de_la_barra, numeroDeAumento(mostrado))
    val posicionMostrada = AumentosDeZoom.posicionDelAumento(mostrado, minimo, maximo)
    // En un perfil RTL el eje se invierte.
    val deDerechaAIzquierda = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Lets the gesture and semantics callbacks always reach the latest `alCambiar` without
    // restarting the pointer handler.
    val pedirAlMotor by rememberUpdatedState(alCambiar)

    // El pedido se olvida en cuanto el valor confirmado lo alcanza.
    LaunchedEffect(actual, enLaMano) {
        val pedido = enLaMano ?: return@LaunchedEffect
        if (estaConfirmado(actual, pedido)) {
            enLaMano = null
        }
    }

    // La posición del dedo se traduce a aumento y se pide al motor.
    val pedirEnLaPosicion = { posicion: Float ->
        // Un NaN nunca llega al motor: `coerceIn` lo propagaría hasta `aumentoDeLaPosicion`.
        if (posicion.isFinite()) {
            val aumento = AumentosDeZoom.aumentoDeLaPosicion(posicion.coerceIn(0f, 1f), minimo, maximo)
            enLaMano = aumento
            pedirAlMotor(aumento)
        }
    }

    // Al soltar, el aumento se pega al preset más cercano (`AumentosDeZoom.aumentoMasCercano`,
    // con tolerancia 0.2f), si lo hay.
    val soltarEn = { posicion: Float ->
        val soltado = AumentosDeZoom.aumentoDeLaPosicion(posicion.coerceIn(0f, 1f), minimo, maximo)
        val pegado = AumentosDeZoom.aumentoMasCercano(soltado, aumentos, TOLERANCIA_DEL_IMAN)
        if (pegado != null && pegado != soltado) {
            enLaMano = pegado
            pedirAlMotor(pegado)
        }
    }

    // Colores del tema fijados al componer: el dibujo del Canvas corre en la fase de dibujo
    // (no composable) y no puede leer `MaterialTheme` en el momento del pintado.
    val recorrido = MaterialTheme.colorScheme.primary
    val resto = MaterialTheme.colorScheme.secondaryContainer
    val colorDeLaMarca = MaterialTheme.colorScheme.onSurfaceVariant
    // Las etiquetas numéricas de las marcas se miden en la composición y el Canvas solo pinta.
    // Las marcas visibles salen del rango vigente.
    val medidorDeTexto = rememberTextMeasurer()
    val estiloDeLaEtiqueta = MaterialTheme.tipo.micro
    // Las marcas y su texto se resuelven de los recursos antes del dibujo, que corre fuera de
    // composición, donde `stringResource` no existe.
    val marcas = MarcasDelZoom.paraElRango(minimo, maximo)
    val etiquetas = marcas.map { marca ->
        marca to medidorDeTexto.measure(
            AnnotatedString(stringResource(R.string.zoom_marca_de_aumento, numeroDeAumento(marca))),
            estiloDeLaEtiqueta,
            softWrap = false,
            maxLines = 1,
        )
    }

    // La posición normalizada (0..1) de un toque que cae en [unX] dentro de un eje de [ancho] px.
    fun posicionDe(unX: Float, ancho: Float): Float {
        if (ancho <= 0f) return 0f
        val fraccion = (unX / ancho).coerceIn(0f, 1f)
        // For example, ancho 400 and unX 100 give 0.25, or 0.75 in RTL, because the left edge is
        // the maximum.
        return if (deDerechaAIzquierda) 1f - fraccion else fraccion
    }

    Canvas(
        modificador
            .fillMaxWidth()
            .height(LsSize.zoomBlock)
            .semantics {
                contentDescription = nombre
                stateDescription = valorAnunciado
                // The range is always 0..1 whatever the zoom range is, because the position is
                // already normalized.
                progressBarRangeInfo = ProgressBarRangeInfo(posicionMostrada, 0f..1f)
                // Permite que TalkBack deslice arriba/abajo para escalar.
                setProgress { objetivo ->
                    pedirEnLaPosicion(objetivo)
                    // Se pide y se suelta a la vez.
                    soltarEn(objetivo)
                    // Reports the action as handled, even when a non-finite target sent nothing.
                    true
                }
            }
            .pointerInput(minimo, maximo, deDerechaAIzquierda) {
                awaitEachGesture {
                    // Width is read once per gesture. A zero width maps every touch to position 0.
                    val ancho = size.width.toFloat()
                    // Accepts a down already consumed by a parent, so the drag still starts inside
                    // scrolling containers.
                    val primero = awaitFirstDown(requireUnconsumed = false)
                    primero.consume()
                    pedirEnLaPosicion(posicionDe(primero.position.x, ancho))
                    var ultimaX = primero.position.x
                    // Se sigue al primer dedo hasta que se levanta o desaparece.
                    while (true) {
                        // The first finger is matched by id. If it is missing from an event, the
                        // loop ends and the release snaps at the last position seen.
                        val cambio = awaitPointerEvent().changes.firstOrNull { it.id == primero.id } ?: break
                        ultimaX = cambio.position.x
                        cambio.consume()
                        // The lift event updates the last x but sends no request, so the release
                        // is handled only by the snap below.
                        if (!cambio.pressed) break
                        pedirEnLaPosicion(posicionDe(ultimaX, ancho))
                    }
                    soltarEn(posicionDe(ultimaX, ancho))
                }
            },
    ) {
        dibujarBarraDeZoom(resto, posicionMostrada, recorrido, marcas, etiquetas, minimo, maximo, colorDeLaMarca)
    }
}

/**
 * Dibujo de la barra de zoom: el canal, el recorrido hasta la posición mostrada, las marcas
 * de cada aumento, las etiquetas que caben sin tocar la perilla ni entre sí, y la perilla.
 */
private fun DrawScope.dibujarBarraDeZoom(
    resto: Color,
    posicionMostrada: Float,
    recorrido: Color,
    marcas: List<Float>,
    etiquetas: List<Pair<Float, TextLayoutResult>>,
    minimo: Float,
    maximo: Float,
    colorDeLaMarca: Color,
) {
    // Under RTL, position 0 maps to the right edge.
    val deDerechaAIzquierdaEnElDibujo = layoutDirection == LayoutDirection.Rtl

    // Traducción de una posición de la barra (0..1) a la x del dibujo, según la dirección
    fun x(posicion: Float): Float =
        if (deDerechaAIzquierdaEnElDibujo) size.width * (1f - posicion) else size.width * posicion

    val canalAlto = MedidaDelZoom.canal.toPx()
    val centroDelCanal = size.height - MedidaDelZoom.aireAbajo.toPx() - canalAlto / 2f
    drawLine(
        color = resto,
        start = Offset(x(0f), centroDelCanal),
        end = Offset(x(1f), centroDelCanal),
        strokeWidth = canalAlto,
        cap = StrokeCap.Round,
    )
    // Skipped at zero so the round cap does not paint a dot at the start.
    if (posicionMostrada > 0f) {
        drawLine(
            color = recorrido,
            start = Offset(x(0f), centroDelCanal),
            end = Offset(x(posicionMostrada), centroDelCanal),
            strokeWidth = canalAlto,
            cap = StrokeCap.Round,
        )
    }

    val anchoDeLaMarca = MedidaDelZoom.anchoDeLaMarca.toPx()
    val altoDeLaMarca = MedidaDelZoom.altoDeLaMarca.toPx()
    val arribaDeLaMarca = MedidaDelZoom.marcaArriba.toPx()
    for (marca in marcas) {
        val enX = x(AumentosDeZoom.posicionDelAumento(marca, minimo, maximo))
        drawLine(
            color = colorDeLaMarca,
            start = Offset(enX, arribaDeLaMarca),
            end = Offset(enX, arribaDeLaMarca + altoDeLaMarca),
            strokeWidth = anchoDeLaMarca,
            cap = StrokeCap.Round,
        )
    }

    val anchoDeLaPerilla = MedidaDelZoom.anchoDeLaPerilla.toPx()
    val centroDeLaPerilla = x(posicionMostrada)
    val perillaIzquierda = centroDeLaPerilla - anchoDeLaPerilla / 2f
    val perillaDerecha = centroDeLaPerilla + anchoDeLaPerilla / 2f
    val aire = Espacio.xs.toPx()
    val baseDeLaEtiqueta = centroDelCanal - canalAlto / 2f
    val anchoDeLaBarra = size.width

    // Cada etiqueta va a la derecha de su marca si cabe, si no a la izquierda;
    // se descarta la que pisaría la perilla
    val acomodadas = mutableListOf<Pair<TextLayoutResult, Float>>()
    for ((aumento, medida) in etiquetas) {
        val ancho = medida.size.width.toFloat()
        // A label wider than the whole bar cannot fit on either side.
        if (ancho > anchoDeLaBarra) continue
        val centro = x(AumentosDeZoom.posicionDelAumento(aumento, minimo, maximo))
        // These are left edges in drawing coordinates, so under RTL "right" is still the screen's
        // right, past the mirrored mark.
        val aLaDerecha = anchoDeLaPerilla / 2f + centro + aire
        val aLaIzquierda = centro - anchoDeLaPerilla / 2f - aire - ancho
        val izquierda = when {
            aLaDerecha + ancho <= anchoDeLaBarra -> aLaDerecha
            aLaIzquierda >= 0f -> aLaIzquierda
            else -> Float.NaN
        }
        // NaN means neither side fits inside the bar. A label that would come within aire of the
        // knob on either side is also dropped.
        if (!izquierda.isNaN() &&
            !(izquierda < perillaDerecha + aire && izquierda + ancho > perillaIzquierda - aire)
        ) {
            acomodadas.add(medida to izquierda)
        }
    }

    // De izquierda a derecha, se omite la que se superpondría con la anterior dibujada
    var derechaOcupada = Float.NEGATIVE_INFINITY
    for ((medida, izquierda) in acomodadas.sortedBy { it.second }) {
        // Labels are taken by left edge and the leftmost wins: one starting within aire of the
        // last drawn label's right edge is dropped.
        if (izquierda < derechaOcupada + aire) continue
        val alto = medida.size.height.toFloat()
        // Clamped so a label taller than the space above the channel stays inside the top edge.
        val arriba = (baseDeLaEtiqueta - alto).coerceAtLeast(0f)
        drawText(medida, colorDeLaMarca, Offset(izquierda, arriba))
        derechaOcupada = izquierda + medida.size.width
    }

    val radioDeLaPerilla = MedidaDelZoom.radioDeLaPerilla.toPx()
    drawRoundRect(
        color = recorrido,
        topLeft = Offset(centroDeLaPerilla - anchoDeLaPerilla / 2f, MedidaDelZoom.perillaArriba.toPx()),
        size = Size(anchoDeLaPerilla, MedidaDelZoom.altoDeLaPerilla.toPx()),
        cornerRadius = CornerRadius(radioDeLaPerilla, radioDeLaPerilla),
    )
}

/** El aumento confirmado es finito y está a menos de un 0,5 % del pedido. */
private fun estaConfirmado(confirmado: Float, pedido: Float): Boolean =
    confirmado.isFinite() &&
        abs(confirmado - pedido) <= max(abs(confirmado), abs(pedido)) * MEDIO_POR_CIENTO

/**
 * Un aumento de zoom en el texto del control: el número a solas si vale entero (2), o con
 * un decimal y coma si no (28,5).
 */
fun numeroDeAumento(aumento: Float): String {
    val entero = aumento.roundToInt()
    // Within 0.05 of a whole number it shows as an integer: 1.96 gives "2", but 1.94 gives "1,9".
    if (abs(aumento - entero) <= MEDIO_DECIMAL) {
        return entero.toString()
    }
    // Locale.ROOT fixes the decimal point as '.', so the replace always yields a comma.
    return String.format(Locale.ROOT, "%.1f", aumento).replace('.', ',')
}
