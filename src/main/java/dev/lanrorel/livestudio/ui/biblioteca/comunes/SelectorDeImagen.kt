package dev.lanrorel.livestudio.ui.biblioteca.comunes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/**
 * Botón que abre la galería para que el usuario elija una imagen y entrega
 * sus bytes.
 *
 * Si el archivo no se puede leer o viene vacío, avisa por [alFallo] en lugar
 * de dejar al usuario mirando un botón que no reacciona.
 */
@Composable
fun SelectorDeImagen(
    etiqueta: String,
    alElegir: (ByteArray) -> Unit,
    modificador: Modifier = Modifier,
    alFallo: () -> Unit = {},
) {
    val lanzar = LanzadorDeGaleria(alElegir, alFallo)
    BotonSecundarioDeBiblioteca(
        texto = etiqueta,
        alTocar = lanzar,
        modificador = modificador,
    )
}

private const val TIPO_IMAGEN = "image/*"

/**
 * La acción misma, sin botón por debajo: para las vistas que ponen de
 * disparador algo que no es un botón.
 */
@Composable
fun LanzadorDeGaleria(
    alElegir: (ByteArray) -> Unit,
    alFallo: () -> Unit = {},
): () -> Unit {
    val contexto = LocalContext.current
    val lanzador = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            val bytes = leerBytes(contexto, uri)
            // A null uri (the user cancelled) reaches neither callback; only an unreadable or
            // empty file calls alFallo.
            if (bytes != null && bytes.isNotEmpty()) alElegir(bytes) else alFallo()
        }
    }
    // Keyed on the launcher, so callers get the same lambda across recompositions until the
    // launcher changes.
    return remember(lanzador) { { lanzador.launch(TIPO_IMAGEN) } }
}

/**
 * Devuelve null si el archivo no se puede abrir o leer: el selector entrega
 * una Uri que no tiene garantizado ser abrible.
 */
private fun leerBytes(contexto: Context, uri: Uri): ByteArray? =
    runCatching {
        // A null stream and any thrown exception both become null; the whole file is read into
        // memory.
        contexto.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull()
