/*
 * Fixed dp sizes and theme corner radii for the equipos list and editor screens, kept as read-only
 * vals in one internal object and grouped by list header, team row, editor and the sheets shown
 * over the editor.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.Radio

/** Todas las medidas de estas pantallas. */
internal object MedidasDeEquipos {
    val margen = 20.dp

    /* Encabezado de la lista */
    val aireDeArriba = 40.dp
    val aireDeAbajoDelEditor = 28.dp
    val aireDelPieDeLaLista = 100.dp
    val altoDelEncabezado = 44.dp
    val aireDelEncabezado = 8.dp

    /* Fila de un equipo */
    val altoDeFila = 72.dp
    val aireDeFila = 16.dp
    val escudoDeFila = 48.dp
    val anilloDeFila = 3.dp

    /* Editor */
    val escudoDelEditor = 120.dp
    val anilloDelEditor = 7.dp
    val glifoDelVacio = 120.dp
    val aireDelEscudo = 8.dp
    val altoDeControl = 56.dp
    val muestraDeColor = 24.dp
    val altoDeGuardar = 60.dp
    val altoDeBorrar = 52.dp
    /**
     * Taken from the shared Radio scale instead of a dp literal, so action corners follow any
     * change to Radio.medio.
     */
    val radioDeAccion = Radio.medio
    val rellenoDeAccion = 20.dp
    val aireDeAccion = 12.dp
    val iconoDeAccion = 22.dp
    val flecha = 16.dp

    /* Hojas sobre el editor */
    val radioDeHoja = Radio.muyGrande
    val aireDeLaHoja = 12.dp
    val pieDeLaHoja = 32.dp
    val anchoDeManija = 32.dp
    val altoDeManija = 4.dp
    val muestraDeLaHoja = 44.dp
    val aireDeMuestras = 6.dp
    val aroDeLaElegida = 3.dp
}
