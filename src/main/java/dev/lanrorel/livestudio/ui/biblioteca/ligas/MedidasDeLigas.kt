/*
 * Gathers the league screen's sizes in one object, mixing fixed dp values with the shared LsSize
 * and Radio theme tokens so touch targets, rows and buttons follow the theme.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Radio

/** Las medidas de la pantalla de ligas. */
object MedidasDeLigas {

    val margen = LsSize.screen

    val aireDeArriba = 40.dp

    val aireDeAbajo = 28.dp

    /** Aire bajo la última fila de la lista. */
    val aireDelPieDeLaLista = 100.dp

    val altoDelEncabezado = LsSize.touch

    val aireDelEncabezado = 8.dp

    val altoDeFila = LsSize.listItem

    val aireDeFila = 16.dp

    /**
     * A 48dp badge around the 24dp icon below leaves 12dp of space on each side.
     */
    val insignia = 48.dp

    val radioDeInsignia = Radio.chico

    val iconoDeInsignia = 24.dp

    val flecha = 16.dp

    val altoDeCampo = 56.dp

    val altoDeGuardar = LsSize.button

    val altoDeFlotante = 56.dp

    val radioDeAccion = Radio.medio

    val rellenoDeAccion = 20.dp

    val aireDeAccion = 12.dp

    val iconoDeAccion = 22.dp

    val glifoDelVacio = 120.dp

    val radioDeHoja = Radio.grande

    val aireDeLaHoja = 12.dp

    val pieDeLaHoja = 32.dp

    /**
     * Together with altoDeManija, the handle measures 32 by 4 dp.
     */
    val anchoDeManija = 32.dp

    val altoDeManija = 4.dp
}
