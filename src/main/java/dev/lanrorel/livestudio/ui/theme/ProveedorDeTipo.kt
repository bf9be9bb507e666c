package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Acceso a los estilos de [Tipo] desde la UI.
 */
object ProveedorDeTipo {
    /** Microcopys y leyendas. */
    val micro: TextStyle get() = Tipo.micro

    /** Cifra grande del tablero. Números tabulares. */
    val numeroTablero: TextStyle get() = Tipo.numeroTablero

    /** Chapitas más pequeñas. Números tabulares. */
    val numeroChapa: TextStyle get() = Tipo.numeroChapa

    /** El cronómetro corriendo. Números tabulares. */
    val tiempoDelPartido: TextStyle get() = Tipo.tiempoDelPartido

    /** Etiquetas en mayúscula con tracking. */
    val etiquetaEnMayusculas: TextStyle get() = Tipo.etiquetaEnMayusculas

    /** Chips pequeños del panel al aire. */
    val aireDelChip: TextStyle get() = Tipo.aireDelChip

    /** Botones del panel al aire. */
    val botonDelAire: TextStyle get() = Tipo.botonDelAire

    /** Números del panel al aire, tabulares para que no bailen al cambiar el dígito. */
    val cifraDelAire: TextStyle get() = Tipo.cifraDelAire
}
