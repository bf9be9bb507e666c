package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Medidas y estilos de la placa que sale al aire.
 */
object PlacaAlAire {
    /** El relleno interior de la placa. */
    val relleno = Espacio.xxl

    /** El aire natural entre las piezas de la placa. */
    val separacion = Espacio.md

    /** El título de la placa. */
    val titulo = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        textAlign = TextAlign.Center,
        platformStyle = PlatformTextStyle(includeFontPadding = true),
    )

    /** El detalle de la placa. */
    val detalle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaTablero,
        textAlign = TextAlign.Center,
        platformStyle = PlatformTextStyle(includeFontPadding = true),
    )

    /**
     * This is a fixed 26 dp, not an Espacio step, so retuning Espacio leaves this gap unchanged.
     */
    val aireEntreBloques = 26.dp

    /**
     * Fixed 44 dp between teams, wider than the 26 dp between blocks.
     */
    val aireEntreEquipos = 44.dp

    /**
     * Follows Espacio.xxl like relleno and aireLigaArriba, so all three move together when that
     * step changes.
     */
    val aireDeLaFinal = Espacio.xxl

    /**
     * Fixed 14 dp from crest to name.
     */
    val aireEscudoNombre = 14.dp

    val aireLigaArriba = Espacio.xxl

    /** El escudo de la espera, cuadrado. */
    val ladoEscudoDeLaEspera = 124.dp

    /** El escudo de la final, cuadrado. */
    val ladoEscudoDeLaFinal = 100.dp

    /**
     * A 44 sp line over 38 sp text gives 6 sp of leading. The fixed height keeps the box size
     * independent of the font's own metrics.
     */
    val nombreDeLaEspera = escena(tamanoSp = 38f, altoDeLineaSp = 44f)

    /**
     * 26 sp text on a 32 sp line, the same 6 sp of leading as the names.
     */
    val vs = escena(tamanoSp = 26f, altoDeLineaSp = 32f)

    /** Nombre de la liga, con tracking. */
    val liga = escena(tamanoSp = 20f, altoDeLineaSp = 24f).copy(letterSpacing = 4.sp)

    /** El marcador, el número más grande de la escena. */
    val resultado = escena(tamanoSp = 96f, altoDeLineaSp = 96f)

    /** "PARTIDO FINALIZADO", con tracking. */
    val final = escena(tamanoSp = 22f, altoDeLineaSp = 28f).copy(letterSpacing = 4.4.sp)

    /**
     * 34 sp on 40 sp, 4 sp smaller than nombreDeLaEspera with the same 6 sp of leading.
     */
    val nombresDeLaFinal = escena(tamanoSp = 34f, altoDeLineaSp = 40f)

    /**
     * Estilo de escena: negrita del tablero, centrado en su caja y con el alto
     * de línea fijo.
     */
    private fun escena(tamanoSp: Float, altoDeLineaSp: Float): TextStyle =
        TextStyle(
            fontSize = tamanoSp.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FamiliaTablero,
            textAlign = TextAlign.Center,
            lineHeight = altoDeLineaSp.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = true),
        )
}
