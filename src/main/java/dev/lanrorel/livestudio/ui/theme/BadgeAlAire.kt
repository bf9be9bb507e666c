package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Las llaves visuales del **badge al aire**.
 *
 * **Dimensiones por fracción del botón** para que el badge respire a cualquier
 * altura: la proporción es la que manda.
 *
 * @property fraccionDelAlto la hoja mide ese tanto del alto del botón.
 * @property fraccionDelAire el aire entre la hoja y la cima del botón.
 * @property fraccionDelIcono el icono son ese tanto del botón.
 * @property fraccionDelRelleno el relleno de la hoja.
 * @property fraccionDeLaLetra el alto de las letras sobre el alto del botón.
 * @property factorDelAltoDeLinea el respiro vertical entre renglones.
 * @property separacionDeLaLetra el hueco entre letras, sobre el alto de letra.
 */
object BadgeAlAire {

    /**
     * Each fraction multiplies the button's height: on a 100 px button the sheet is 7 px and the
     * icon 52 px.
     */
    const val fraccionDelAlto: Float = 0.07f
    const val fraccionDelAire: Float = 0.24f
    const val fraccionDelIcono: Float = 0.52f
    const val fraccionDelRelleno: Float = 0.42f
    const val fraccionDeLaLetra: Float = 0.44f
    const val factorDelAltoDeLinea: Float = 1.2f
    /**
     * This scales the letter height instead: 0.44 × 100 px gives 44 px letters, spaced 8.8 px
     * apart.
     */
    const val separacionDeLaLetra: Float = 0.2f

    /**
     * Las dos tintas del badge, sacadas del [esquema][esquemaLivestudio]: el fondo
     * de la hoja y las letras.
     */
    val fondo: Color get() = esquemaLivestudio.background
    val tinta: Color get() = esquemaLivestudio.onSurface

}
