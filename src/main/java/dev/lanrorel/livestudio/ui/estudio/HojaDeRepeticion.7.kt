package dev.lanrorel.livestudio.ui.estudio

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio

/** Si la previa no se pudo abrir. */
private var MutableState<Boolean>.leerNoSePudoAbrir: Boolean
    get() = value
    set(valor) { value = valor }

/** La rotación por grados. */
private var MutableState<Int>.leerRotacion: Int
    get() = value
    set(valor) { value = valor }

/** El cuadro que se pinta; lo escribe [alLlegarCuadro] ya convertido. */
private var MutableState<ImageBitmap?>.leerCuadro: ImageBitmap?
    get() = value
    set(valor) { value = valor }

/** El estado de la repetición tal como está al leerlo. */
private val State<EstadoDeLaRepeticion>.estadoVigente: EstadoDeLaRepeticion
    get() = value

/** El pedido de la previa que manda ahora. */
private val State<PedidoDeLaPrevia>.pedidoVigente: PedidoDeLaPrevia
    get() = value

/** El aviso de espera vigente. */
private val State<(Boolean) -> Unit>.avisarLaEspera: (Boolean) -> Unit
    get() = value

/** El cambio de estado vigente. */
private val State<(EstadoDeLaRepeticion) -> Unit>.cambiar: (EstadoDeLaRepeticion) -> Unit
    get() = value

/**
 * Al terminar la vuelta: si la hora es del pedido vigente y se está
 * reproduciendo, se renueva el latido, se ponen a cero los reintentos
 * y el estado da la vuelta.
 */
private fun alTerminarVueltaDelPedido(
    latido: LongArray,
    reintentos: IntArray,
    pedido: State<PedidoDeLaPrevia>,
    estado: State<EstadoDeLaRepeticion>,
    cambio: State<(EstadoDeLaRepeticion) -> Unit>,
    origen: PedidoDeLaPrevia,
) {
    // The request and state are read through State at call time, so a callback captured under an
    // older request is compared against the current one.
    if (AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente) &&
        estado.estadoVigente.reproduciendo
    ) {
        // The heartbeat and retry count are reset only for a current, playing request, so late
        // callbacks from an old request cannot keep it looking alive.
        latido[0] = SystemClock.uptimeMillis()
        reintentos[0] = 0
        cambio.cambiar(estado.estadoVigente.alDarLaVuelta())
    }
}

/**
 * Entrega la cabeza si la hora es del pedido vigente y se está
 * reproduciendo; antes renueva el latido y pone a cero los reintentos.
 */
private fun entregarCabeza(
    latido: LongArray,
    reintentos: IntArray,
    alEntregarLaCabeza: (Long) -> Unit,
    pedido: State<PedidoDeLaPrevia>,
    estado: State<EstadoDeLaRepeticion>,
    cabeza: Long,
    origen: PedidoDeLaPrevia,
) {
    if (AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente) &&
        estado.estadoVigente.reproduciendo
    ) {
        latido[0] = SystemClock.uptimeMillis()
        reintentos[0] = 0
        alEntregarLaCabeza(cabeza)
    }
}

/**
 * El cuadro que llega se pinta siempre; la cabeza solo se entrega si el
 * pedido es el vigente y no está en pausa, y entonces se quita el aviso
 * de espera si estaba puesto.
 */
private fun alLlegarCuadro(
    latido: LongArray,
    reintentos: IntArray,
    esperaAvisada: BooleanArray,
    alEntregarLaCabeza: (Long) -> Unit,
    cuadro: MutableState<ImageBitmap?>,
    pedido: State<PedidoDeLaPrevia>,
    aviso: State<(Boolean) -> Unit>,
    mapa: Bitmap,
    cabeza: Long,
    origen: PedidoDeLaPrevia,
) {
    // El cuadro se pinta enseguida, sea del pedido que sea.
    cuadro.leerCuadro = mapa.asImageBitmap()

    val manda = AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente)
    // The log fires only for a stale request that was not paused, so frames from old paused
    // requests are dropped without a log line.
    if (!origen.pausar && !manda) {
        // Una hora de un pedido ya viejo: no se entrega su cabeza ni se toca el latido.
        Log.i("PreviaDelFragmento", "hora descartada: el cuadro es de otro pedido (salto=${origen.salto})")
    }
    // This checks the pause flag of the current request, not of the origin, so a frame that
    // arrives after a pause is still painted above but its head is not delivered.
    if (!manda || pedido.pedidoVigente.pausar) return

    // The heartbeat is renewed before the head is delivered.
    latido[0] = SystemClock.uptimeMillis()
    reintentos[0] = 0
    // The flag is cleared before the callback, so the wait notice is withdrawn once per raised
    // notice, not on every frame.
    if (esperaAvisada[0]) {
        esperaAvisada[0] = false
        aviso.avisarLaEspera(false)
    }
    alEntregarLaCabeza(cabeza)
}

/** Nada para pintar: se dice por qué, sobre el fondo hundido. */
@Composable
private fun SinImagen(texto: String) {
    Box(
        Modifier.fillMaxSize().background(Cromo.hundido),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            modifier = Modifier.padding(horizontal = Espacio.lg),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
