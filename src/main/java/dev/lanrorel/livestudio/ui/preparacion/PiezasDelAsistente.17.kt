package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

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
    var editando by remember { mutableStateOf(false) }
    // Edits stay in this local draft and reach the caller only through alGuardar in cerrar. The
    // value passed in is left untouched while typing.
    var borrador by remember { mutableStateOf(TextFieldValue("")) }
    var recibioElFoco by remember { mutableStateOf(false) }
    val foco = remember { FocusRequester() }
    // With no limit this is always false. With limite = 100, 101 characters counts as exceeded and
    // 100 does not. It only changes the border colour and shows the warning below.
    val excedido = limite != null && borrador.text.length > limite

    fun abrir() {
        // The draft is rebuilt from the current value on every open, with the cursor placed after
        // the last character. For example, "Hola" gives TextRange(4), so typing appends. Earlier
        // unsaved drafts are not kept.
        borrador = TextFieldValue(valor, TextRange(valor.length))
        recibioElFoco = false
        editando = true
    }

    fun cerrar(guardar: Boolean) {
        // The flag is cleared before leaving edit mode, so a focus loss that follows closing
        // cannot reach cerrar a second time and save twice.
        recibioElFoco = false
        editando = false
        // The text is handed on after the editing state is reset, so the caller sees the row
        // already closed.
        if (guardar) alGuardar(borrador.text)
    }

    // Pedimos el foco al entrar en edicion.
    LaunchedEffect(editando) {
        // The effect runs after composition, when the field with focusRequester(foco) is already
        // in the tree. Calling requestFocus from abrir would come before the field exists.
        if (editando) foco.requestFocus()
    }

    // While editing, the row drops its click and merged semantics. A tap inside the field then
    // cannot call abrir and reset the draft, and the field stays reachable on its own by
    // accessibility services.
    val acciones = if (editando) {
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
                .then(acciones)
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
                                            // This runs for any focus loss after the field was
                                            // focused once, such as tapping elsewhere. The value
                                            // is saved just as with the Done key or the button.
                                            cerrar(true)
                                        }
                                    }
                                    .onPreviewKeyEvent { evento ->
                                        val esEnter = evento.type == KeyEventType.KeyDown && evento.key == Key.Enter
                                        // Only KeyDown is checked, so the matching KeyUp falls
                                        // through. Returning true consumes the Enter, so no line
                                        // break reaches the field when it closes. With several
                                        // lines, a plain Enter returns false and inserts a
                                        // newline.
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
                    // The read-only value shows one line with an ellipsis, even when renglones
                    // allows several lines while editing.
                    Text(
                        text = valor,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The arrow appears only in the closed state, where the row acts as a button. Its null
            // description keeps it out of the spoken label.
            if (!editando) {
                Image(
                    painter = painterResource(R.drawable.ic_flecha),
                    contentDescription = null,
                    modifier = Modifier.size(Icono.chico),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant)
                )
            }
        }
        // The warning is outside the tappable row, so it neither changes the row's touch height
        // nor joins its accessible name.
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
