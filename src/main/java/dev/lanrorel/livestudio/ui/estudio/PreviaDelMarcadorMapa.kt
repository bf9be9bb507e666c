package dev.lanrorel.livestudio.ui.estudio

import android.content.Context

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import dev.lanrorel.livestudio.ui.MarcadorCompose

import kotlinx.coroutines.CoroutineScope

/**
 * La imagen del marcador pintada al ancho [anchoPx], con el alto que le da su proporción
 * ancho/alto [franja]; ambos lados valen al menos 1 px.
 */
internal class PreviaDelMarcadorMapa(
    private val anchoPx: Int,
    private val contexto: Context,
    private val marcador: MarcadorEnElLienzo,
    private val franja: State<Float>,
) {
    suspend operator fun invoke(scope: CoroutineScope): ImageBitmap {
        // Height follows the width/height ratio: 600 px wide at 5.0 gives 120 px, and never less
        // than 1 px.
        val altoPx = (anchoPx / franja.value).toInt().coerceAtLeast(1)
        val imagen = MarcadorCompose.alRecuadro(
            contexto, marcador.ajustes.estilo, marcador.datos,
            anchoPx.coerceAtLeast(1), altoPx,
            equipos = marcador.equipos, celdas = marcador.ajustes.celdas,
        )
        return imagen.asImageBitmap()
    }
}
