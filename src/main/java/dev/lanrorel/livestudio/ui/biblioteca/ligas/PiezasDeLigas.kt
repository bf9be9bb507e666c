package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.ui.componentes.iconoDeFlecha
import dev.lanrorel.livestudio.ui.componentes.iconoDeLigas
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Radio
import dev.lanrorel.livestudio.ui.theme.cromo

/*
 * Piezas compartidas por las pantallas de Ligas. Todas salen de los tokens de
 * `ui/theme`.
 */

/** Tamaño natural de los íconos de Material, contra el que se escalan los trazos. */
private const val LIENZO = 24f

/** Grosor de trazo a tamaño natural. */
private const val TRAZO = 2f

/** El título grande del listado. */
@Composable
fun TituloDeLigas(texto: String, modificador: Modifier = Modifier) {
    // The minimum height matches the detail header, so list and detail titles line up vertically.
    Box(
        modifier = modificador.fillMaxWidth().heightIn(min = MedidasDeLigas.altoDelEncabezado),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** El encabezado de una pantalla de detalle: volver y el nombre de lo abierto. */
@Composable
fun EncabezadoDeLigas(
    titulo: String,
    alVolver: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The string is read here because the semantics block is not composable and cannot call
    // stringResource.
    val nombreDeVolver = stringResource(R.string.action_back)
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidasDeLigas.altoDelEncabezado),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeLigas.aireDelEncabezado),
    ) {
        // clip comes before clickable, so the touch ripple is drawn inside the circle rather than
        // the square.
        Box(
            modifier = Modifier
                .size(MedidasDeLigas.altoDelEncabezado)
                .clip(CircleShape)
                .clickable(onClick = alVolver)
                .semantics(mergeDescendants = true) { contentDescription = nombreDeVolver },
            contentAlignment = Alignment.Center,
        ) {
            // La flecha de las filas, en espejo.
            Box(modifier = Modifier.rotate(180f)) {
                GlifoDeIcono(iconoDeFlecha, MaterialTheme.colorScheme.onSurface)
            }
        }
        // weight(1f) gives the title the space left after the back button, so a long name is cut
        // with an ellipsis instead of pushing the button off screen.
        Text(
            text = titulo,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Un glifo de interfaz, en su color y del lado pedido. */
@Composable
fun GlifoDeIcono(dibujo: ImageVector, tinte: Color, lado: Dp = MedidasDeLigas.iconoDeInsignia) {
    // The glyph is decorative; where an accessible name is needed, the surrounding element
    // supplies it.
    Icon(
        imageVector = dibujo,
        contentDescription = null,
        tint = tinte,
        modifier = Modifier.size(lado),
    )
}

/** Un trofeo, para las ligas. */
@Composable
private fun GlifoDeCopa(tinte: Color) = GlifoDeIcono(iconoDeLigas, tinte)

/** Una pelota de fútbol: círculo y pentágono. */
@Composable
fun GlifoDelDeporte(color: Color, lado: Dp = MedidasDeLigas.iconoDeInsignia) {
    Canvas(modifier = Modifier.size(lado)) {
        // Coordinates are written on a 24-unit grid and scaled to the real canvas. minDimension
        // keeps the circle inside the shorter side if the canvas is not square. For a 48 px
        // canvas, escala is 2, the radius is 18 px, the stroke is 4 px and the center is (24,24).
        val escala = size.minDimension / LIENZO
        drawCircle(
            color = color,
            radius = 9f * escala,
            center = Offset(12f * escala, 12f * escala),
            style = Stroke(width = TRAZO * escala),
        )
        drawPath(
            path = Path().apply {
                moveTo(12f * escala, 8f * escala)
                lineTo(15f * escala, 10f * escala)
                lineTo(14f * escala, 14f * escala)
                lineTo(10f * escala, 14f * escala)
                lineTo(9f * escala, 10f * escala)
                // close() draws the fifth edge back to (12,8) and joins it with a round join. A
                // plain lineTo there would leave a capped seam at the top vertex.
                close()
            },
            color = color,
            style = Stroke(width = TRAZO * escala, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** El signo más, dibujado a mano al tamaño de los glifos de acción. */
@Composable
private fun GlifoDeSuma(color: Color) {
    Canvas(modifier = Modifier.size(MedidasDeLigas.iconoDeAccion)) {
        // Same 24-unit grid. Both bars run from 5 to 19, so they span 14 units centered on 12. On
        // a 36 px canvas escala is 1.5 and each bar is 21 px long.
        val escala = size.minDimension / LIENZO
        // Dos trazos: el vertical y el horizontal.
        drawPath(
            path = Path().apply {
                // The moveTo opens a second subpath, so the horizontal bar is not joined to the
                // bottom of the vertical one. Without it, lineTo would draw a diagonal from
                // (12,19) to (5,12).
                moveTo(12f * escala, 5f * escala)
                lineTo(12f * escala, 19f * escala)
                moveTo(5f * escala, 12f * escala)
                lineTo(19f * escala, 12f * escala)
            },
            color = color,
            style = Stroke(width = TRAZO * escala, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** Una insignia chica, con el cromo de las piezas, que lleva un glifo al centro. */
@Composable
fun InsigniaDeLigas(
    modificador: Modifier = Modifier,
    glifo: @Composable (Color) -> Unit,
) {
    Box(
        modifier = modificador
            .size(MedidasDeLigas.insignia)
            .cromo(
                forma = RoundedCornerShape(MedidasDeLigas.radioDeInsignia),
                fondo = Cromo.pieza,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The insignia decides the color and the glyph only draws it, so every insignia tints its
        // glyph the same way.
        glifo(ColoresDeLigas.glifoDeInsignia)
    }
}

/** Una liga: la insignia con la copa. */
@Composable
fun InsigniaDeLiga(modificador: Modifier = Modifier) =
    InsigniaDeLigas(modificador = modificador, glifo = { tinte -> GlifoDeCopa(tinte) })

/** La flecha de una fila tocable; es decorativa y va en el gris apagado. */
@Composable
private fun FlechaDeLigas() {
    GlifoDeIcono(
        dibujo = iconoDeFlecha,
        tinte = ColoresDeLigas.atenuado,
        lado = MedidasDeLigas.flecha,
    )
}

/**
 * Una fila de una lista: insignia, dos renglones y, cuando hay a dónde ir, la
 * flecha.
 */
@Composable
fun FilaDeLigas(
    titulo: String,
    detalle: String,
    insignia: @Composable () -> Unit,
    modificador: Modifier = Modifier,
    nombreAccesible: String? = null,
    /**
     * La acción de la fila. Omitida, la fila es de solo lectura y no se anuncia
     * como botón.
     */
    alTocar: (() -> Unit)? = null,
) {
    // The click and the Button role are attached only when there is an action. A row without
    // alTocar stays plain text for accessibility and does not respond to taps.
    val conLaFila = if (alTocar != null) {
        Modifier
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // Se anuncia el nombre accesible o, si falta, el título.
                contentDescription = nombreAccesible ?: titulo
            }
    } else {
        Modifier
    }
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeLigas.altoDeFila)
            .then(conLaFila),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeLigas.aireDeFila),
    ) {
        insignia()
        // The text column takes the leftover width, which keeps the arrow pinned to the end of the
        // row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Un solo renglón cada uno, recortado.
            Text(
                text = titulo,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = detalle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The arrow follows the same condition as the click, so it appears only on rows that
        // actually lead somewhere.
        if (alTocar != null) FlechaDeLigas()
    }
}

/** La acción de agregar, en un botón flotante. */
@Composable
fun BotonFlotanteDeLigas(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The padding comes after clickable, so the horizontal padding area is also tappable.
    Row(
        modifier = modificador
            .height(MedidasDeLigas.altoDeFlotante)
            .cromo(RoundedCornerShape(MedidasDeLigas.radioDeAccion), ColoresDeLigas.disco)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = texto
            }
            .padding(horizontal = MedidasDeLigas.rellenoDeAccion),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(MedidasDeLigas.aireDeAccion),
    ) {
        GlifoDeSuma(color = MaterialTheme.colorScheme.onPrimary)
        Text(
            text = texto,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onPrimary,
            maxLines = 1,
        )
    }
}

/**
 * El campo de texto del editor, con el cromo de las piezas y la pista en gris
 * mientras está vacío.
 */
@Composable
fun CampoDeEditor(
    nombre: String,
    valor: String,
    alCambiar: (String) -> Unit,
    pista: String,
    modificador: Modifier = Modifier,
) {
    // El lector oye el nombre del campo y, si lo tiene, también su valor.
    val loQueLee = if (valor.isEmpty()) {
        nombre
    } else {
        stringResource(R.string.campo_con_valor, nombre, valor)
    }
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeLigas.altoDeCampo)
            .cromo(
                forma = RoundedCornerShape(Radio.chico),
                fondo = Color.Transparent,
                // El contorno del resto de los campos.
                borde = MaterialTheme.colorScheme.outline,
            )
            .padding(horizontal = Espacio.lg),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint is laid out before the field in the same Box, so the field draws over it. It
        // shows only while valor is empty and disappears with the first character.
        if (valor.isEmpty()) {
            Text(
                text = pista,
                style = MaterialTheme.typography.headlineSmall,
                color = ColoresDeLigas.atenuado,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        BasicTextField(
            value = valor,
            onValueChange = alCambiar,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = loQueLee },
            singleLine = true,
            textStyle = MaterialTheme.typography.headlineSmall
                .copy(color = MaterialTheme.colorScheme.onSurface),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                imeAction = ImeAction.Done,
            ),
            decorationBox = { campo -> campo() },
        )
    }
}

/** El nombre a la vista de un deporte. */
@Composable
fun nombreDelDeporte(deporte: Deporte): String = when (deporte) {
    // Used as an expression over the enum, this when must stay exhaustive. A new Deporte will not
    // compile until it gets a name here.
    Deporte.FUTBOL -> stringResource(R.string.sport_football)
}

/** Los deportes del editor, en el orden del catálogo, con su nombre a la vista. */
@Composable
fun opcionesDeDeporte(): List<OpcionDeDeporte> =
    Deporte.entries.map { OpcionDeDeporte(it, nombreDelDeporte(it)) }

/**
 * La hoja que lista los deportes para elegir uno, sobre un velo que la cierra
 * al tocarlo.
 */
@Composable
fun HojaDeDeporte(
    opciones: List<OpcionDeDeporte>,
    elegido: Deporte,
    alElegir: (Deporte) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    Box(modifier = modificador.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The scrim is the first child, so the sheet is drawn above it. Tapping any visible scrim
        // area outside the sheet calls alCerrar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                .clickable(onClick = alCerrar),
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .cromo(
                    forma = RoundedCornerShape(
                        topStart = MedidasDeLigas.radioDeHoja,
                        topEnd = MedidasDeLigas.radioDeHoja,
                    ),
                    fondo = Cromo.pieza,
                )
                // Absorbs taps on the margins and the handle so they don't reach the scrim.
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(
                    start = MedidasDeLigas.margen,
                    top = MedidasDeLigas.aireDeLaHoja,
                    end = MedidasDeLigas.margen,
                    bottom = MedidasDeLigas.pieDeLaHoja,
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // La manija de la hoja.
            Box(
                modifier = Modifier
                    .padding(bottom = Espacio.sm)
                    .size(
                        width = MedidasDeLigas.anchoDeManija,
                        height = MedidasDeLigas.altoDeManija,
                    )
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outline),
            )
            // Each option reports the choice first and closes the sheet second. With an empty list
            // the sheet shows only the handle.
            opciones.forEach { opcion ->
                FilaDeLaHojaDeDeporte(
                    opcion = opcion,
                    elegida = opcion.deporte == elegido,
                    alTocar = {
                        alElegir(opcion.deporte)
                        alCerrar()
                    },
                )
            }
        }
    }
}

/**
 * Una opción de la hoja. Es un radio, no un botón: se pinta en acento cuando está
 * elegida y lleva el rol del mismo nombre.
 */
@Composable
private fun FilaDeLaHojaDeDeporte(
    opcion: OpcionDeDeporte,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val etiqueta = stringResource(R.string.field_sport)
    // Elegida, dice que está elegida; si no, el campo y su valor.
    val loQueDice = if (elegida) {
        stringResource(R.string.color_elegido, opcion.nombre)
    } else {
        stringResource(R.string.campo_con_valor, etiqueta, opcion.nombre)
    }
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = Espacio.toque)
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = if (elegida) Cromo.accion else Color.Transparent,
                borde = if (elegida) MaterialTheme.colorScheme.primary else null,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // The RadioButton role together with selected lets the reader say which option is
                // active, instead of announcing a generic button.
                role = Role.RadioButton
                contentDescription = loQueDice
                selected = elegida
            }
            .padding(horizontal = Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = opcion.nombre,
            style = MaterialTheme.typography.titleLarge,
            color = if (elegida) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
