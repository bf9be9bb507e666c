package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.editableText
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

// The destination-address text field of the assistant, with its placeholder
// and its error or outline border.
@Composable
internal fun CampoDeLaDireccionDelAsistente(
    valor: String,
    invalida: Boolean,
    alCambiar: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // This one hint string is both the visible placeholder and the spoken text of an empty field.
    val pista = stringResource(R.string.destination_server_hint)
    // An invalid address changes both the stroke colour and its thickness, so the error is not
    // shown by colour alone.
    val trazo = if (invalida) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outlineVariant
    Box(
        modificador.fillMaxWidth().height(MedidaDelAsistente.altoDeLaDireccion)
            .cromo(MaterialTheme.shapes.small, fondo = MaterialTheme.colorScheme.background,
                trazo = trazo, grosorDeTrazo = if (invalida) Trazo.grueso else Trazo.fino)
            .padding(horizontal = MedidaDelAsistente.rellenoDeLaDireccion),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder shows only while the value is empty. It is placed before the field so
        // the field draws over it at the same start position.
        if (valor.isEmpty()) {
            Text(pista, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
        }
        // BasicTextField has no placeholder of its own, so an empty field exposes the hint as its
        // editable text to accessibility services. The bare decorationBox leaves the border and
        // placeholder to the enclosing Box.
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
