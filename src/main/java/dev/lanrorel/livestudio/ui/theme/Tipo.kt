package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * La tipografía del sistema de diseño.
 *
 * Cada estilo usa las familias empaquetadas con su peso. Los números usan `tnum`
 * para que las cifras sean tabulares.
 */
object Tipo {
    /** La base del cuerpo diminuto, tomada de la tipografía del tema. */
    val micro: TextStyle get() = tipografiaLivestudio.labelSmall

    /** Marcador y cronómetro del tablero. */
    val numeroTablero = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 36.sp,
    )

    /** Chapitas más pequeñas. */
    val numeroChapa = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaTablero,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 22.sp,
    )

    /** El cronómetro corriendo. */
    val tiempoDelPartido = TextStyle(
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.5.sp,
        lineHeight = 34.sp,
    )

    /** La marca del brand lockup. */
    val marca = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        letterSpacing = 0.sp,
        lineHeight = 30.sp,
    )

    /**
     * Same 32/36 sp bold as numeroTablero, but without tnum and with 0 tracking instead of 0.5 sp.
     * The values are repeated, not derived, so resizing numeroTablero does not carry over here and
     * the two must be kept in step by hand.
     */
    val equipoDelAsistente = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        letterSpacing = 0.sp,
        lineHeight = 36.sp,
    )

    /** Estado del partido en el tablero. */
    val chipDeEstado = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 18.sp,
    )

    /** Rótulos en mayúscula con tracking. */
    val etiquetaEnMayusculas = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 1.3.sp,
        lineHeight = 18.sp,
    )

    /** El rótulo de un campo, más chico que [etiquetaEnMayusculas]. */
    val rotuloDeCampo = etiquetaEnMayusculas.copy(
        fontSize = 11.5.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.1.sp,
    )

    /** Chips pequeños del panel al aire. */
    val aireDelChip = TextStyle(
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp,
    )

    /** Botones del panel al aire. */
    val botonDelAire = TextStyle(
        fontSize = 11.5.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp,
    )

    /** Números del panel al aire, tabulares para que no bailen al cambiar el dígito. */
    val cifraDelAire = TextStyle(
        fontSize = 11.5.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        fontFeatureSettings = "tnum",
        letterSpacing = 0.2.sp,
        lineHeight = 16.sp,
    )

    /**
     * Unlike cifraDelAire and the board numbers, this has no tnum feature. Its digits keep
     * proportional widths, so the text width can shift when a digit changes. Add tnum if the chip
     * must not move. It is 14/18 sp, between chipDeEstado at 13 sp and accionDeLaHoja at 15 sp.
     */
    val chipDeDuracion = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 18.sp,
    )

    /** El texto que se escribe en el lugar, del tamaño de [accionDeLaHoja]. */
    val pista = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FamiliaInterfaz,
        lineHeight = 20.sp,
    )

    /** Una acción de la hoja. */
    val accionDeLaHoja = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 20.sp,
    )

    /** La acción principal de la hoja. */
    val accionPrincipalDeLaHoja = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaInterfaz,
        letterSpacing = 0.sp,
        lineHeight = 20.sp,
    )
}
