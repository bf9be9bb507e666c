package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.core.OverlayAnchor

/**
 * Marcador del tablero al aire: medidas, colores y tipografía, escalados por `escala`.
 */
object MarcadorAlAire {

    // Escala aplicada a las medidas y textos del tablero.
    const val escala = 0.7f

    /** Traduce un tamaño base al tablero y devuelve dp. */
    private fun escaladoDp(dp: Float): Dp = (dp * escala).dp
    private fun escaladoDp(dp: Dp): Dp = dp * escala

    /**
     * Traduce un tamaño de texto a sp multiplicando primero y convirtiendo después.
     */
    private fun escaladoSp(sp: Float): TextUnit = (sp * escala).sp

    // Fracción máxima del ancho disponible.
    const val fraccionAncho = 0.96f

    // Ancho de referencia del tablero.
    const val anchoDelTablero = 640f

    // Píldoras de nombre/resultado y separaciones, a escala.
    val altoCelda = escaladoDp(64f)
    /**
     * At escala 0.7, 64 becomes 44.8 dp and 72 becomes 50.4 dp.
     */
    val altoResultado = escaladoDp(72f)
    val rellenoCelda = escaladoDp(Espacio.xl)
    val rellenoNumero = escaladoDp(Espacio.lg)
    val radio = escaladoDp(Radio.chico)
    val ladoEscudo = escaladoDp(44f)
    val bordeDelEquipo = escaladoDp(2f)
    val separacionEscudo = escaladoDp(Espacio.md)
    val anchoNombre = escaladoDp(160f)

    // Margen del cuadro, contorno del escudo y colores de las píldoras de minuto y reloj,
    // tomados del esquema del tema.
    val margenDelCuadro = 24.dp
    /**
     * Unlike margenDelCuadro above, this outline is scaled: 1 dp becomes 0.7 dp.
     */
    val contornoDelEscudo = escaladoDp(1f)
    /**
     * These colors are read from esquemaLivestudio once, when the object initializes, not from the
     * current MaterialTheme.
     */
    val fondoMinuto = esquemaLivestudio.onSurface
    val colorMinuto = esquemaLivestudio.background
    val fondoReloj = esquemaLivestudio.surfaceVariant
    val colorReloj = esquemaLivestudio.onSurfaceVariant

    // Tipografía del tablero, a escala.
    val nombre = numero(escaladoSp(28f), escaladoSp(34f))
    /**
     * Like nombre, each style scales both size and line height: 36/44 sp become 25.2/30.8 sp.
     */
    val resultado = numero(escaladoSp(36f), escaladoSp(44f))
    val golesGrande = numero(escaladoSp(44f), escaladoSp(52f))
    val minuto = numero(escaladoSp(28f), escaladoSp(34f))
    val periodo = numero(escaladoSp(28f), escaladoSp(34f))

    // La barra se centra en el eje X cuando el cuadro es vertical.
    fun seCentraEnElEjeX(anchoCuadro: Int, altoCuadro: Int): Boolean = altoCuadro > anchoCuadro

    // En cuadro vertical, centrada; si no, el margen pedido sin que la barra se salga del cuadro,
    // del lado derecho si el ancla lo pide.
    fun xDeLaBarra(anchoCuadro: Int, altoCuadro: Int, anchoBarra: Int, margen: Int, ancla: OverlayAnchor): Int =
        if (seCentraEnElEjeX(anchoCuadro, altoCuadro)) {
            (anchoCuadro - anchoBarra) / 2
        } else if (ancla == OverlayAnchor.TOP_RIGHT || ancla == OverlayAnchor.BOTTOM_RIGHT) {
            (anchoCuadro - margen - anchoBarra).coerceAtLeast(0)
        } else {
            // With frame 1920, bar 600 and margin 24, x is 24; with bar 1910 it drops to 10; a bar
            // wider than the frame gives 0.
            margen.coerceAtMost((anchoCuadro - anchoBarra).coerceAtLeast(0))
        }

    /**
     * Every scoreboard style is bold in FamiliaTablero; only size and line height vary.
     */
    private fun numero(tamanoSp: TextUnit, altoDeLineaSp: TextUnit) = TextStyle(
        fontSize = tamanoSp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        lineHeight = altoDeLineaSp,
    )
}
