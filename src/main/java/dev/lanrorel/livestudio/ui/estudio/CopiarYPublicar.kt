package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.EditorDelLienzo
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.EstadoDelEditor
import dev.lanrorel.livestudio.ui.MediosDelCarrusel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copia los medios elegidos y publica el carrusel seleccionado con sus imágenes nuevas.
 *
 * Los nombres conservan el orden de elección; los medios que no se copian se omiten.
 */
internal suspend fun copiarYPublicar(
    copiando: MutableState<Boolean>,
    elegidas: List<Uri>,
    contexto: Context,
    medios: MediosDelCarrusel,
    estado: MutableState<EstadoDelEditor>,
    alCambiarLaCapa: (List<ElementoDeLaCapa>) -> Unit,
) {
    copiando.value = true
    // El mismo momento para todos los medios de esta tanda; cada uno recibe además su índice.
    val momento = System.currentTimeMillis()
    val nombres = withContext(Dispatchers.IO) {
        elegidas.mapIndexedNotNull { indice, uri ->
            IngresoDeMedios.copiar(contexto, medios, uri, momento, indice)
        }
    }
    copiando.value = false

    val elementos = estado.value.elementos
    // The selection is read after the copy finishes; if the selected element is no longer a
    // carousel, the copies are not published.
    val carrusel = elementos.firstOrNull { it.id == estado.value.seleccionadoId }
        as? Carrusel
        ?: return
    if (nombres.isNotEmpty()) {
        // Existing images come first: with 8 images and 4 new names, only the first 2 new ones fit
        // the limit of 10.
        publicar(
            alCambiarLaCapa, estado,
            carrusel.copy(imagenes = (carrusel.imagenes + nombres).take(Carrusel.MAXIMO_DE_IMAGENES)),
        )
    }
}

/** Acota el elemento a su modelo, lo ajusta en el panel y entrega los elementos que quedan. */
internal fun publicar(
    alCambiarLaCapa: (List<ElementoDeLaCapa>) -> Unit,
    estado: MutableState<EstadoDelEditor>,
    nuevo: ElementoDeLaCapa,
) {
    estado.value = EditorDelLienzo.ajustarEnElPanel(estado.value, nuevo.acotadoAlModelo())
    alCambiarLaCapa(estado.value.elementos)
}
