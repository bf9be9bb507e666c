package dev.lanrorel.livestudio.ui.estudio

import android.os.SystemClock
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
private fun CuadroDeLaPrevia(
    estado: EstadoDeLaRepeticion,
    tramos: List<TramoDeLaPrevia>,
    ancho: Dp,
    arranqueMs: Long,
    saltos: Int,
    arrastrando: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alEntregarLaCabeza: (Long) -> Unit,
    /** Avisa cuando la previa pasa a esperar cuadros o deja de esperarlos. */
    alEsperar: (Boolean) -> Unit = {},
) {
    val density = LocalDensity.current
    val anchoPx = with(density) { ancho.roundToPx() }
    // The box is 16:9, so a width of 320 dp gives a height of 180 dp.
    val altoPx = with(density) { (ancho / (16f / 9f)).roundToPx() }
    // Mientras reproduce sin arrastrar, el pedido queda congelado con el arranque de la marcha en la clave.
    val arranqueCabeza = PosicionDeLaPrevia.arranqueEnMarcha(estado, tramos, arranqueMs)
    // While playing without dragging, the request is remembered and recomputed only when a key
    // changes. Otherwise the block yields null and the elvis branch builds a fresh request on
    // every recomposition.
    val pedido =
        remember(
            estado.reproduciendo,
            estado.fragmento.largoMs,
            estado.vuelta,
            tramos.size,
            arranqueCabeza,
            anchoPx,
            altoPx,
            arrastrando,
            saltos,
        ) {
            if (estado.reproduciendo && !arrastrando) {
                PosicionDeLaPrevia.de(
                    estado,
                    tramos,
                    anchoPx,
                    altoPx,
                    arranqueMs,
                    saltos = saltos,
                )
            } else {
                null
            }
        } ?: PosicionDeLaPrevia.de(
            estado,
            tramos,
            anchoPx,
            altoPx,
            arrastrando = arrastrando,
            saltos = saltos,
        )
    val ruta = pedido.ruta
    if (ruta == null) {
        // Sin ruta no hay cuadro: se pausa la reproducción.
        if (estado.reproduciendo) {
            // Keyed on reproduciendo, the pause is sent once per switch to playing, not on every
            // recomposition.
            LaunchedEffect(estado.reproduciendo) { alCambiar(estado.copy(reproduciendo = false)) }
        }
        SinImagen(stringResource(R.string.repeticion_previa_sin_imagen))
        // The early return drops everything below from composition, so a player created earlier is
        // closed by its DisposableEffect.
        return
    }
    val posicionMs = pedido.posicionMs
    val finMs = pedido.finMs
    val anchoDeLaCajaPx = pedido.anchoDeLaCajaPx
    val AltoDeLaCajaPx = pedido.altoDeLaCajaPx
    // Se reinicia con cada pedido distinto; el reproductor lo marca si no pudo abrir la imagen.
    val noSePudoAbrir =
        remember(ruta, posicionMs, finMs, anchoDeLaCajaPx, AltoDeLaCajaPx) { mutableStateOf(false) }
    // Grados de rotación que informa el reproductor.
    val rotacion = remember { mutableStateOf(0) }
    // Último cuadro entregado por el reproductor.
    val cuadro = remember { mutableStateOf<ImageBitmap?>(null) }
    val estadoVigente = rememberUpdatedState(estado)
    val cambiar = rememberUpdatedState(alCambiar)
    // El reproductor y el vigía duran el enganche entero; leen del vivo el estado que cambia.
    val pedidoVigente = rememberUpdatedState(pedido)
    // These one-slot arrays are shared with the player callbacks and the watcher. Writing to them
    // never triggers a recomposition.
    val latido = remember { longArrayOf(SystemClock.uptimeMillis()) }
    // Último aviso de espera entregado, para avisar solo cuando cambia.
    val esperaAvisada = remember { booleanArrayOf(false) }
    val avisarLaEspera = rememberUpdatedState(alEsperar)
    val reintentos = remember { intArrayOf(0) }
    val pedidoAnterior = remember { arrayOfNulls<PedidoDeLaPrevia>(1) }
    // There are no keys, so one player lives for the whole composition. Its callbacks reach
    // changing values only through the holders above.
    val reproductor =
        remember {
            ReproductorDeLaPrevia(
                { hayImagen -> noSePudoAbrir.value = !hayImagen },
                { pedidoEntregado ->
                    cuadroDeLaPreviaLambda23a(
                        latido,
                        reintentos,
                        pedidoVigente,
                        estadoVigente,
                        cambiar,
                        pedidoEntregado,
                    )
                },
                { cabezaMs, pedidoEntregado ->
                    cuadroDeLaPreviaLambda23b(
                        latido,
                        reintentos,
                        alEntregarLaCabeza,
                        pedidoVigente,
                        estadoVigente,
                        cabezaMs,
                        pedidoEntregado,
                    )
                },
                { bitmap, cabezaMs, pedidoEntregado ->
                    cuadroDeLaPreviaLambda23c(
                        latido,
                        reintentos,
                        esperaAvisada,
                        alEntregarLaCabeza,
                        cuadro,
                        pedidoVigente,
                        avisarLaEspera,
                        bitmap,
                        cabezaMs,
                        pedidoEntregado,
                    )
                },
                { grados -> rotacion.value = grados },
            )
        }
    // The player is closed when this composable leaves composition.
    DisposableEffect(reproductor) { onDispose { reproductor.cerrar() } }
    // This runs again only when the request changes by equality. It resets the heartbeat so time
    // spent on the old request is not counted against the new one.
    LaunchedEffect(pedido) {
        // Un pedido nuevo reinicia el latido y se muestra.
        latido[0] = SystemClock.uptimeMillis()
        // Los reintentos vuelven a cero solo si cambia el salto o la vuelta.
        val anterior = pedidoAnterior[0]
        // Other changes, such as size or position, keep the count. A run of re-issued requests
        // therefore cannot reset the retry limit.
        if (anterior == null || anterior.salto != pedido.salto ||
            anterior.vuelta != pedido.vuelta
        ) {
            reintentos[0] = 0
        }
        pedidoAnterior[0] = pedido
        reproductor.mostrar(pedido)
    }
    // Vigía: cada 100 ms mira si llegan cuadros y, según VigiaDeLaMarcha, avisa, reintenta o pausa.
    LaunchedEffect(reproductor) {
        while (isActive) {
            delay(100L)
            val vigente = pedidoVigente.value
            val enMarcha =
                estadoVigente.value.reproduciendo && !vigente.pausar && !vigente.arrastrando
            val esperandoAhora =
                VigiaDeLaMarcha.estaEsperando(enMarcha, SystemClock.uptimeMillis() - latido[0])
            // Only transitions are reported, so alEsperar is not called every 100 ms.
            if (esperandoAhora != esperaAvisada[0]) {
                esperaAvisada[0] = esperandoAhora
                avisarLaEspera.value.invoke(esperandoAhora)
            }
            // Uptime is read again here, so the decision uses the latest elapsed time.
            when (
                VigiaDeLaMarcha.decidir(
                    enMarcha,
                    SystemClock.uptimeMillis() - latido[0],
                    reintentos[0],
                )
            ) {
                VigiaDeLaMarcha.AccionDelVigia.REINTENTAR -> {
                    reintentos[0]++
                    latido[0] = SystemClock.uptimeMillis()
                    Log.w("PreviaDelFragmento", "previa: sin cuadro hace 1500 ms; reintento el pedido $vigente")
                    reproductor.reintentar()
                }
                VigiaDeLaMarcha.AccionDelVigia.PAUSAR -> {
                    // The counter is cleared so a later resume starts with a full retry budget.
                    reintentos[0] = 0
                    latido[0] = SystemClock.uptimeMillis()
                    Log.w("PreviaDelFragmento", "previa: el reintento no trajo cuadros; pauso con la cabeza del último cuadro")
                    cambiar.value(estadoVigente.value.copy(reproduciendo = false))
                }
                VigiaDeLaMarcha.AccionDelVigia.NADA -> Unit
            }
        }
    }
    val rotacionDeLaCaja = rotacion.value
    val comoMostrado = cuadro.value
    if (comoMostrado != null) {
        Image(
            bitmap = comoMostrado,
            contentDescription = null,
            // El cuadro entra entero sin recortar; rotado 90° se achica a 9/16 para caber en la caja.
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(
                        if (rotacionDeLaCaja !=
                            0
                        ) {
                            Modifier.rotate(rotacionDeLaCaja.toFloat())
                        } else {
                            Modifier
                        },
                    ).then(
                        if (rotacionDeLaCaja % 180 == 90) {
                            Modifier.scale(9f / 16f)
                        } else {
                            Modifier
                        },
                    ),
            contentScale = ContentScale.Fit,
        )
    }
    // This is drawn after the Image, so the message covers the last frame shown.
    if (noSePudoAbrir.value) {
        SinImagen(stringResource(R.string.repeticion_previa_no_se_pudo_abrir))
    }
}
