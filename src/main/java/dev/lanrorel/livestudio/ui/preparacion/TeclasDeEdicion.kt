package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Teclas para un campo que está siendo editado, para el teclado físico:
 * enter para guardar y escape para descartar.
 *
 * En un campo de varias líneas enter no guarda: ahí el enter es un
 * renglón nuevo.
 */
internal class TeclasDeEdicion(
    private val renglones: Int,
    private val alGuardar: (String) -> Unit,
    private val editando: MutableState<Boolean>,
    private val recibioElFoco: MutableState<Boolean>,
    private val borrador: MutableState<TextFieldValue>,
) : (KeyEvent) -> Boolean {
    /**
     * True means the key was consumed; false lets it reach the field.
     */
    override fun invoke(evento: KeyEvent): Boolean {
        // Only key-down acts, so one press closes once and key-up passes through.
        if (evento.type != KeyEventType.KeyDown) return false
        return when (evento.key) {
            // Escape discards the draft on any field.
            Key.Escape -> {
                cerrarEdicion(
                    guardar = false, editando = editando, recibioElFoco = recibioElFoco,
                    borrador = borrador, alGuardar = alGuardar,
                )
                true
            }

            // Enter saves only with one line; returning false lets a multi-line field add a new
            // line.
            Key.Enter -> if (renglones == 1) {
                cerrarEdicion(
                    guardar = true, editando = editando, recibioElFoco = recibioElFoco,
                    borrador = borrador, alGuardar = alGuardar,
                )
                true
            } else false

            else -> false
        }
    }
}

/**
 * Cierra la edición del campo: sale del modo de edición y, si [guardar], entrega el borrador.
 */
internal fun cerrarEdicion(
    guardar: Boolean,
    editando: MutableState<Boolean>,
    recibioElFoco: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    alGuardar: (String) -> Unit,
) {
    // The flag is cleared before leaving edit mode, so a focus loss that follows closing cannot
    // close a second time and save twice.
    recibioElFoco.value = false
    editando.value = false
    if (guardar) alGuardar(borrador.value.text)
}
