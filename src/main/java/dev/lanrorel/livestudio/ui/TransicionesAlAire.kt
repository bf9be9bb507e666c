package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap

import dev.lanrorel.livestudio.ui.theme.Movimiento

/**
 * El registro de la transición que está al aire.
 *
 * A lo sumo una transición al aire por vez: empezar una transición nueva reemplaza a la que
 * esté al aire.
 *
 * Es una máquina de estados diminuta sin reloj ni render.
 */
class TransicionesAlAire(
    private val tipo: Movimiento.TipoDeTransicion = Movimiento.transicionDeEscenaPorDefecto,
    private val duracionMs: Int = Movimiento.transicionDeEscena,
) {
    /**
     * Only grows. Every empezar and every cortar consumes a value, so the turnos handed out can
     * skip numbers.
     */
    private var turno = 0

    /**
     * La transición al aire, o null mientras ninguna anima.
     */
    var enCurso: TransicionDeEscena? = null
        private set

    /**
     * Pone al aire la transición [saliente] → [entrante]. Reemplaza a la que estuviera al
     * aire, si la hay: una sola transición por vez.
     */
    fun empezar(saliente: Bitmap?, entrante: Bitmap?): TransicionDeEscena {
        // Incremented before building, so the first transition gets 1, and 0 is never handed out
        // here.
        turno++
        val transicion = TransicionDeEscena(saliente, entrante, turno, tipo, duracionMs)
        enCurso = transicion
        return transicion
    }

    /**
     * Si [transicion] sigue al aire, es decir, si no fue reemplazada ni terminada ni cortada.
     */
    fun sigueVigente(transicion: TransicionDeEscena): Boolean = enCurso === transicion

    /**
     * Quita del aire a [transicion] solo si sigue al aire; una transición ya reemplazada no
     * cambia nada.
     */
    fun terminar(transicion: TransicionDeEscena) {
        // Compared by identity, so a late terminar from a replaced transition leaves the newer one
        // on air.
        if (enCurso === transicion) enCurso = null
    }

    /** Corte duro: ninguna transición al aire. */
    fun cortar() {
        // Avanza el turno también al cortar, aunque no haya transición al aire.
        turno++
        enCurso = null
    }
}
