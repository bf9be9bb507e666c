/*
 * Groups the fixed dp sizes for the setup assistant's screens in one object, sorted by element;
 * every value is a literal except the chip height, which reuses the theme's touch size.
 */
package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.LsSize

/** Métricas del asistente. */
object MedidaDelAsistente {
    // Paso de deporte.
    val tarjetaDeDeporte = 148.dp
    val dibujoDelDeporte = 56.dp
    val iconoDeVolver = 22.dp
    val separacionDeLaHoja = 14.dp

    // Tarjeta de equipo y su escudo.
    val tarjetaDeEquipo = 124.dp
    val escudoDeLaTarjeta = 72.dp
    val anilloDelEscudo = 4.dp
    val anilloVacio = 2.dp
    /**
     * At 36 dp the drawing is half the 72 dp card shield, the same 1:2 ratio as the 20 dp small
     * drawing inside the 40 dp small shield.
     */
    val dibujoDelEscudo = 36.dp
    val dibujoDelEscudoVacio = 28.dp

    // Chip.
    val altoDelChip = LsSize.touch
    val rellenoDelChip = 14.dp
    val iconoDelChip = 18.dp

    val rellenoDeLaFila = 16.dp

    // Interruptor.
    val anchoDelInterruptor = 56.dp
    val altoDelInterruptor = 32.dp
    /**
     * 26 dp plus twice aireDelInterruptor (3 dp) equals altoDelInterruptor, 32 dp.
     */
    val perillaDelInterruptor = 26.dp
    val aireDelInterruptor = 3.dp

    val aireDelServidor = 10.dp

    // Dirección, cuenta y enlace.
    val altoDeLaDireccion = 48.dp
    val rellenoDeLaDireccion = 12.dp
    val fotoDeLaCuenta = 18.dp
    val altoDelEnlace = 40.dp

    val indicadorDeProgreso = 18.dp

    // Hojas del selector.
    val filaDeLaHoja = 64.dp
    val escudoChico = 40.dp
    val anilloChico = 2.dp
    val dibujoChico = 20.dp

    val iconoDeLaLiga = 22.dp

    val filaDeCrear = 56.dp

    val asaDeLaHoja = 32.dp
    val altoDeLaBarra = 4.dp
    val separacionDeLaBarra = 6.dp
}
