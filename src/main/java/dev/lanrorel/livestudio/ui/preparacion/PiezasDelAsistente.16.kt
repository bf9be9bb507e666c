package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R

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
        // A title of only whitespace counts as blank and shows the suggestion. The suggestion is
        // only displayed: titulo itself is not replaced here, so the caller keeps the blank value
        // until alEscribirTitulo is called.
        FilaDeLaPublicacion(
            etiqueta = stringResource(R.string.destinos_publication_title_label),
            nombreAccesible = stringResource(R.string.destinos_editar_titulo),
            valor = if (titulo.isBlank()) tituloSugerido else titulo,
            alGuardar = alEscribirTitulo,
            limite = 100,
        )
        LineaFinaDelAsistente()
        // The same blank rule applies as for the title. Only this row is given renglones, and only
        // the title row is given limite.
        FilaDeLaPublicacion(
            etiqueta = stringResource(R.string.destinos_publication_description_label),
            nombreAccesible = stringResource(R.string.destinos_editar_descripcion),
            valor = if (descripcion.isBlank()) descripcionSugerida else descripcion,
            alGuardar = alEscribirDescripcion,
            renglones = 2,
        )
    }
}
