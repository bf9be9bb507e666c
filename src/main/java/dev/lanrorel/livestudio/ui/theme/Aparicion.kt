package dev.lanrorel.livestudio.ui.theme

import androidx.compose.animation.core.Easing
import androidx.compose.ui.unit.Dp

/**
 * El tiempo de las **apariciones**: cada material *aparece* con la entrada de la
 * familia.
 *
 * @property entradaMs los ms de la entrada.
 * @property salidaMs los ms de la salida; corre más a prisa que la entrada.
 * @property entra la frena de la entrada: lo que viene llega y se asienta.
 * @property sale la acelera de la salida: lo que se descarta se va con ganas.
 * @property desplazamiento qué tanto avanza por dentro, tomado de [Espacio.sm].
 */
object Aparicion {

    const val entradaMs: Int = 200
    const val salidaMs: Int = 150

    /**
     * Exit runs 150 ms against 200 ms for entry, so leaving takes three quarters of the time
     * arriving does.
     */
    val entra: Easing = Movimiento.desacelerar
    val sale: Easing = Movimiento.acelerar

    /**
     * This shares Espacio.sm, so retuning that spacing also changes how far items travel.
     */
    val desplazamiento: Dp = Espacio.sm

}
