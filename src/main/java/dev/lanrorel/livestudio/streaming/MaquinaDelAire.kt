package dev.lanrorel.livestudio.streaming

/**
 * Lo que está al aire ahora: la cámara, o un tramo de archivo.
 *
 * Los tramos se encadenan con [Programador]; al terminar el último se
 * vuelve a la cámara. La fuente es volatile y cada entrada cancela lo
 * programado antes de poner algo nuevo.
 */
class MaquinaDelAire(
    private val motor: MotorDeFuentes,
    private val programador: Programador,
) {

    @Volatile
    var fuente: FuenteDelAire = FuenteDelAire.CAMARA
        private set

    /**
     * Manda los [tramos] al aire uno tras otro, salteando los que no
     * tienen largo.
     *
     * @return si salió al aire
     */
    fun emitir(tramos: List<Tramo>): Boolean {
        // Cancel first so timers from an earlier chain cannot switch the source under the new one.
        programador.cancelarTodo()
        // Zero or negative lengths are dropped; with none left the camera comes back and false is
        // returned.
        val utiles = tramos.filter { it.largoMs > 0 }
        if (utiles.isEmpty()) {
            motor.informarFallo("repeticion: no hay segmentos cerrados para emitir")
            volverAlVivo()
            return false
        }

        if (!abrir(utiles.first())) {
            volverAlVivo()
            return false
        }
        encadenarElResto(utiles)
        return true
    }

    /** Deja un solo tramo al aire, en bucle si [enBucle]. */
    fun dejarElArchivoAlAire(tramo: Tramo, enBucle: Boolean): Boolean {
        programador.cancelarTodo()
        if (!abrir(tramo, enBucle)) {
            volverAlVivo()
            return false
        }
        return true
    }

    /**
     * Cancela lo programado y vuelve a la cámara.
     *
     * @return si quedó la cámara al aire
     */
    fun volverAlVivo(): Boolean {
        programador.cancelarTodo()
        // Already on the camera: the engine is not asked for anything.
        if (fuente == FuenteDelAire.CAMARA) return true
        return try {
            motor.ponerCamara()
            // The source changes only after ponerCamara returns, so a throw leaves it as ARCHIVO.
            fuente = FuenteDelAire.CAMARA
            true
        } catch (t: Throwable) {
            motor.informarFallo("repeticion: no pude volver a la camara (${t.message})")
            false
        }
    }

    /** Deja la fuente en cámara sin tocar al motor. */
    fun olvidarElAire() {
        programador.cancelarTodo()
        fuente = FuenteDelAire.CAMARA
    }

    /** Pone el tramo al aire; si falla, lo informa y devuelve false. */
    private fun abrir(tramo: Tramo, enBucle: Boolean = false): Boolean = try {
        motor.ponerArchivo(tramo.ruta, tramo.desdeMs, enBucle)
        fuente = FuenteDelAire.ARCHIVO
        true
    } catch (t: Throwable) {
        motor.informarFallo("repeticion: no pude abrir ${tramo.ruta} (${t.message})")
        false
    }

    private fun encadenarElResto(tramos: List<Tramo>) {
        // Offsets add up from the start of the first piece: lengths 3000, 2000 and 4000 put the
        // second at 3000, the third at 5000 and the camera at 9000.
        var acumulado = tramos.first().largoMs
        tramos.drop(1).forEach { tramo ->
            programador.en(acumulado) {
                // A piece that fails to open ends on the camera, and volverAlVivo cancels the
                // timers still pending.
                if (!abrir(tramo)) volverAlVivo()
            }
            acumulado += tramo.largoMs
        }
        programador.en(acumulado) { volverAlVivo() }
    }

}
