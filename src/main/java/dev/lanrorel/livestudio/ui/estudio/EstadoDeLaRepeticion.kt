package dev.lanrorel.livestudio.ui.estudio

import dev.lanrorel.livestudio.estudio.acortarALoDisponible

/**
 * Estado de la repetición: el fragmento elegido, la posición de la cabeza, la
 * marcha, el largo del buffer, los goles, lo disponible y las vueltas dadas.
 */
data class EstadoDeLaRepeticion(
    val fragmento: Fragmento,
    val cabezaMs: Long,
    val reproduciendo: Boolean,
    val largoDelBufferMs: Long,
    val golesMs: List<Long>,
    val disponible: LongRange = 0L..largoDelBufferMs,
    val cargando: Boolean = false,
    val nuevoMs: Long = 0,
    val vuelta: Int = 0,
) {
    /**
     * An empty or inverted range gives 0 instead of a negative length, so hayGrabado is then
     * false.
     */
    val disponibleMs: Long get() = (disponible.last - disponible.first).coerceAtLeast(0)
    val hayGrabado: Boolean get() = disponibleMs > 0

    /**
     * Multiplying by 1000L keeps the product in Long, so large second counts cannot overflow Int.
     * Zero and negative durations are rejected.
     */
    fun entraLaDuracion(segundos: Int): Boolean = segundos > 0 && segundos * 1000L <= disponibleMs

    fun alArrastrarLaBanda(corrimientoMs: Long): EstadoDeLaRepeticion {
        val movido = ReglasDeRepeticion.mover(fragmento, corrimientoMs, largoDelBufferMs, disponible)
        return copy(fragmento = movido, cabezaMs = cabezaMs.recortarAlFragmento(movido)).ajustarLaMarcha()
    }

    internal fun alMoverElAsa(asa: Asa, bordeMs: Long): EstadoDeLaRepeticion {
        val movido = ReglasDeRepeticion.moverAsa(fragmento, asa, bordeMs, largoDelBufferMs, disponible)
        return copy(fragmento = movido, cabezaMs = cabezaMs.recortarAlFragmento(movido)).ajustarLaMarcha()
    }

    fun alElegirDuracion(segundos: Int): EstadoDeLaRepeticion {
        val elegido = ReglasDeRepeticion.ultimos(segundos, largoDelBufferMs).acortarALoDisponible(disponible, largoDelBufferMs)
        // The head starts at the end. While playing, ajustarLaMarcha at once sends it to the start
        // and counts a lap.
        return copy(fragmento = elegido, cabezaMs = elegido.finMs).ajustarLaMarcha()
    }

    /**
     * Lo grabado se corrió: se desplazan el fragmento y la cabeza, se toman los
     * goles y lo disponible nuevos y se pone en cero lo nuevo.
     */
    fun alReanclar(corrimientoMs: Long, disponible: LongRange, golesMs: List<Long>): EstadoDeLaRepeticion {
        // Uses the disponible passed in, which shadows the property. The head moves back with the
        // recording: 30000 ms shifted by 5000 becomes 25000, then is clamped to the shifted
        // fragment.
        val acotado = ReglasDeRepeticion.desplazar(fragmento, corrimientoMs, largoDelBufferMs, disponible)
        return copy(
            fragmento = acotado,
            cabezaMs = (cabezaMs - corrimientoMs).recortarAlFragmento(acotado),
            golesMs = golesMs,
            disponible = disponible,
            nuevoMs = 0,
        ).ajustarLaMarcha()
    }

    fun alElegirUnGol(golMs: Long): EstadoDeLaRepeticion {
        val jugada = ReglasDeRepeticion.alrededorDeUnGol(golMs, largoDelBufferMs).acortarALoDisponible(disponible, largoDelBufferMs)
        return copy(fragmento = jugada, cabezaMs = golMs.recortarAlFragmento(jugada)).ajustarLaMarcha()
    }

    fun alAlternarReproduccion(): EstadoDeLaRepeticion {
        // Pausing leaves the head and lap count untouched.
        if (reproduciendo) return copy(reproduciendo = false)
        val ini = minOf(fragmento.inicioMs, fragmento.finMs)
        val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
        return copy(cabezaMs = if (cabezaMs >= fin) ini else cabezaMs, reproduciendo = true).ajustarLaMarcha()
    }

    fun alIrAlPrincipio(): EstadoDeLaRepeticion = copy(cabezaMs = minOf(fragmento.inicioMs, fragmento.finMs)).ajustarLaMarcha()

    fun alRetroceder(ms: Long = 5_000): EstadoDeLaRepeticion = copy(cabezaMs = (cabezaMs - ms).recortarAlFragmento(fragmento)).ajustarLaMarcha()

    fun alAvanzar(ms: Long = 5_000): EstadoDeLaRepeticion = copy(cabezaMs = (cabezaMs + ms).recortarAlFragmento(fragmento)).ajustarLaMarcha()

    fun alUbicarLaCabeza(ms: Long): EstadoDeLaRepeticion = copy(cabezaMs = ms.recortarAlFragmento(fragmento)).ajustarLaMarcha()

    /** Vuelve al principio del fragmento, sigue reproduciendo y cuenta una vuelta más. */
    fun alDarLaVuelta(): EstadoDeLaRepeticion = copy(
        cabezaMs = minOf(fragmento.inicioMs, fragmento.finMs),
        reproduciendo = true,
        vuelta = vuelta + 1,
    )

    /**
     * Si se está reproduciendo y la cabeza llegó al final del fragmento, vuelve
     * al principio y cuenta la vuelta.
     */
    private fun ajustarLaMarcha(): EstadoDeLaRepeticion {
        if (!reproduciendo) return this
        val ini = minOf(fragmento.inicioMs, fragmento.finMs)
        val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
        // The head is clamped to fin, so reaching the end exactly counts as a finished lap.
        if (cabezaMs < fin) return this
        return copy(cabezaMs = ini, vuelta = vuelta + 1)
    }
}

internal fun Long.recortarAlFragmento(fragmento: Fragmento): Long {
    val ini = minOf(fragmento.inicioMs, fragmento.finMs)
    val fin = maxOf(fragmento.inicioMs, fragmento.finMs)
    // Bounds are ordered first because coerceIn throws when the lower bound exceeds the upper one,
    // so an inverted fragment still clamps.
    return coerceIn(ini, fin)
}
