package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.LayoutDirection

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AumentosDeZoom
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.tipo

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
        val pegado = AumentosDeZoom.aumentoMasCercano(soltado, aumentos, 0.2f)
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
        dibujarBarraDeZoom(resto, posicionMostrada, recorrido, marcas, etiquetas, minimo, maximo, colorDeLaMarca, this)
    }
}
