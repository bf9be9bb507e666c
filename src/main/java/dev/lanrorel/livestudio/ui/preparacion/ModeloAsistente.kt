package dev.lanrorel.livestudio.ui.preparacion

/**
 * Estado del asistente de preparación: el paso, su posición, el deporte y el partido elegidos, y los destinos.
 *
 * @property hojaDeEquipos hoja del selector de equipos abierta; null si no hay ninguna abierta.
 * @property hojaDeLigas hoja del selector de ligas abierta; null si no hay ninguna abierta.
 */
data class ModeloAsistente(
    val titulo: String?,
    val paso: PasoDelAsistente,
    val indice: Int,
    val total: Int,
    val deporte: ModeloDeDeporte,
    val partido: ModeloDePartido,
    val destinos: ModeloDeDestinos,
    val puedeContinuar: Boolean,
    val preparando: Boolean = false,
    val hojaDeEquipos: HojaDeEquipos? = null,
    val hojaDeLigas: HojaDeLigas? = null,
)
