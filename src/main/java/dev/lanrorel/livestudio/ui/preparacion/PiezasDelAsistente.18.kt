package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado
import java.util.Locale

/**
 * Fila de una publicación del borrador. Tocar su texto lo abre a
 * editar; salir del campo en blanco devuelve el valor anterior, sin
 * sorpresas.
 */
@Composable
fun FilaDeLaPublicacion(
    plataforma: Plataforma,
    valor: String,
    alGuardar: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val contexto = LocalContext.current
    var editando by remember { mutableStateOf(false) }
    var borrador by remember { mutableStateOf(TextFieldValue(valor)) }
    // Evita que el campo recién creado, aún sin foco de verdad, pida el
    // teclado ni confirme ya lo que el usuario todavía no escribió.
    var recibioElFoco by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // Only acts while editing, so when Done is followed by the focus loss it causes, the value is
    // saved once. A draft that trims to empty is never saved, and the row goes back to showing
    // `valor`. `guardar = false` throws the draft away.
    fun cerrar(guardar: Boolean) {
        if (editando) {
            editando = false
            // Reset so the next opening again ignores focus events until the field really gains
            // focus.
            recibioElFoco = false
            val escrito = borrador.text.trim()
            if (guardar && escrito.isNotEmpty()) alGuardar(escrito)
        }
    }

    fun abrir() {
        // Every opening starts from the current `valor` with the cursor at the end. Anything left
        // over from an earlier edit is dropped.
        borrador = TextFieldValue(valor, TextRange(valor.length))
        recibioElFoco = false
        editando = true
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(plataforma.color)
                .testTag("publicacion.color.${plataforma.name.lowercase()}"),
        )

        if (editando) {
            BasicTextField(
                value = borrador,
                onValueChange = { borrador = it },
                modifier = Modifier
                    .weight(1f)
                    .testTag("publicacion.borrador.${plataforma.name.lowercase()}")
                    .focusRequester(focusRequester)
                    .onFocusChanged { estado ->
                        if (estado.isFocused) {
                            recibioElFoco = true
                        } else if (recibioElFoco) {
                            cerrar(true)
                        }
                    },
                textStyle = Tipo.pista.copy(color = MaterialTheme.colorScheme.onSurface),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { cerrar(true) }),
            )
            // El dictado vuelve con el texto: al campo solo se añade, sin
            // reemplazar nada de lo ya escrito.
            AccionDictar(
                alCatch = {
                    val frase = borrador.text.trim()
                    val nuevo = if (frase.isEmpty()) it else "$frase $it"
                    borrador = TextFieldValue(nuevo, TextRange(nuevo.length))
                },
                compact = true,
                size = LsSize.icon,
            )
            // This effect only lives inside the editing branch, so it starts again each time the
            // field enters composition.
            LaunchedEffect(editando) {
                if (editando) {
                    // Da al campo el tiempo de componerse antes de pedir el foco.
                    kotlinx.coroutines.delay(60)
                    focusRequester.requestFocus()
                    contexto.simboloDeVisorBasico()
                }
            }
        } else {
            Text(
                text = valor,
                modifier = Modifier
                    .weight(1f)
                    .semantics(mergeDescendants = true) {}
                    .clickable(
                        onClickLabel = contexto.getString(R.string.preparacion_editar_tag),
                        role = Role.Button,
                        onClick = ::abrir,
                    )
                    .padding(vertical = Espacio.sm)
                    .testTag("publicacion.texto.${plataforma.name.lowercase()}"),
                color = MaterialTheme.colorScheme.onSurface,
                style = Tipo.cuerpoAläsoCompacto(),
            )
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null,
                modifier = Modifier.size(LsSize.icon),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** La marca de "está elegida", en vectores propios y a tamaño fijo. */
@Composable
private fun MarcaDeElegida() {
    val color = MaterialTheme.estado.listo
    Canvas(modifier = Modifier.size(14.dp)) {
        // The stroke is given in dp and converted to pixels, so it stays the same visual width at
        // any screen density.
        val trazo = 1.8.dp.toPx()
        // Points are given as fractions of the canvas, so the check mark scales with its box. Both
        // strokes share the vertex (0.42, 0.78). At 14dp that is about (5.9dp, 10.9dp), so the
        // round caps meet there and close the corner.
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
    // `Locale.ROOT` keeps the upper-casing the same whatever the device language is. A Turkish
    // locale, for example, would change how "i" maps.
    Text(
        text = texto.uppercase(Locale.ROOT),
        modifier = modificador.semantics { heading() },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        style = Tipo.rotuloDeCampo,
    )
}
