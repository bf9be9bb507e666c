package dev.lanrorel.livestudio.core

/**
 * La pantalla en la que está la transmisión.
 *
 * - [EN_VIVO]: usa la cámara, con los overlays encima.
 * - [ESPERA]: sin cámara ni overlays encima.
 * - [FINAL]: sin cámara ni overlays encima.
 */
enum class Escena(val usaCamara: Boolean, val overlaysArriba: Boolean) {
    EN_VIVO(usaCamara = true, overlaysArriba = true),
    ESPERA(usaCamara = false, overlaysArriba = false),
    FINAL(usaCamara = false, overlaysArriba = false),
    ;

    /**
     * Qué placa va en esta escena.
     *
     * `null` cuando las plantillas no tienen título configurado.
     *
     * @param partido el partido con el que se arman las variables; los nombres
     *   en blanco se toman de un [MatchState] por defecto. Los minutos llegan
     *   por [ahoraMs], como en [MatchState.variables].
     */
    fun resolver(partido: MatchState, ahoraMs: Long, plantillas: PlantillasDePlaca): Placa? {
        val titulo = plantillas.titulo ?: return null
        val porDefecto = MatchState()
        val valores = partido.variables(ahoraMs) + mapOf(
            "local" to partido.equipo1.ifBlank { porDefecto.equipo1 },
            "visitante" to partido.equipo2.ifBlank { porDefecto.equipo2 },
        )
        return Placa(
            titulo = OverlayTemplate.render(titulo, valores).text,
            detalle = OverlayTemplate.render(plantillas.detalle, valores).text,
        )
    }
}
