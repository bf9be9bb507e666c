package dev.lanrorel.livestudio.core

/**
 * La forma en la que sale la historia: de lado o parada.
 *
 * Cómo es cada lienzo vive en [Orientacion]; esta clase no guarda medidas, solo **cuál**
 * eligieron.
 */
class FormaDelVideo(formaInicial: Orientacion) {

    /**
     * Only elegir changes it. elegirLaOtra picks VERTICAL when the current shape is horizontal and
     * HORIZONTAL otherwise.
     */
    var actual: Orientacion = formaInicial
        private set

    /** Elige esta forma y la devuelve. */
    fun elegir(forma: Orientacion): Orientacion {
        actual = forma
        return actual
    }

    /** Cambia de una forma a la otra sin tener que decir cuál elegir. */
    fun elegirLaOtra(): Orientacion =
        elegir(if (actual.esHorizontal) Orientacion.VERTICAL else Orientacion.HORIZONTAL)

    /** Gancho para cuando la historia sale al aire; por ahora no hace nada. */
    fun alSalirAlAire() {
    }
}
