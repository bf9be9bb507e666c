package dev.lanrorel.livestudio.estudio

/**
 * La máquina de tiempo: estados mutuamente exclusivos del aire,
 * y el de partida es [EnVivo]. Puro: el delta de tiempo lo entrega
 * quien llama.
 */
sealed interface Aire {
    data object EnVivo : Aire

    /** Preparando el clip: todavía no avanza. */
    data class Preparando(val desdeMs: Long, val largoMs: Long) : Aire

    /**
     * En repetición: la imagen avanza; al acabarse el [largoMs],
     * vuelve al vivo sola.
     */
    data class EnRepeticion(
        val desdeMs: Long,
        val largoMs: Long,
        val transcurridoMs: Long = 0,
    ) : Aire {
        /**
         * Clamped so it never goes negative when elapsed time exceeds the length.
         */
        val restanteMs: Long get() = (largoMs - transcurridoMs).coerceAtLeast(0L)
        val terminado: Boolean get() = transcurridoMs >= largoMs
    }
}

/**
 * Avanza el aire [deltaMs]: solo la repetición se mueve, y vuelve
 * al vivo al agotarse. El vivo y el preparado quedan igual.
 */
fun Aire.avanzar(deltaMs: Long): Aire =
    when (this) {
        Aire.EnVivo -> this
        is Aire.Preparando -> this
        is Aire.EnRepeticion ->
            if (deltaMs <= 0L) this
            else if (deltaMs >= restanteMs) Aire.EnVivo
            else copy(transcurridoMs = transcurridoMs + deltaMs)
    }

/** Vuelve al vivo desde cualquier estado. */
fun Aire.volverAlVivo(): Aire = Aire.EnVivo

/**
 * ¿La imagen va de clip o al aire? El preparado ya cuenta como
 * clip.
 */
val Aire.conClip: Boolean get() = this !is Aire.EnVivo
