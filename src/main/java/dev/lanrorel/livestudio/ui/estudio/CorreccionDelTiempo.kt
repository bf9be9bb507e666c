/*
 * Turns typed time text into a LecturaDelTiempo that is empty, incomplete, invalid with a reason,
 * or valid with a total in seconds. Then segundos maps any reading to a second count or null.
 */
package dev.lanrorel.livestudio.ui.estudio

/** Lee un tiempo escrito como minutos y segundos. */
internal object CorreccionDelTiempo {
    const val MAXIMO_MINUTOS = 180
    const val LARGO_MAXIMO = 6

    fun leer(escrito: String): LecturaDelTiempo {
        if (escrito.isEmpty()) return LecturaDelTiempo.Vacio
        if (escrito.any { !it.isDigit() && it != ':' }) {
            return LecturaDelTiempo.Invalido(RechazoDelTiempo.FORMATO)
        }

        // Three forms are accepted. "1:05" gives 65 seconds, "130" gives 1 minute 30 seconds (90),
        // and "45" is read as whole minutes (2700).
        val (minutos, segundos) = if (':' in escrito) {
            val partes = escrito.split(':')
            if (partes.size > 2) return LecturaDelTiempo.Invalido(RechazoDelTiempo.FORMATO)
            val min = partes[0]
            val seg = partes.getOrElse(1) { "" }
            // Input such as "3:" or ":05" counts as still being typed, not as rejected.
            if (min.isEmpty() || seg.isEmpty()) return LecturaDelTiempo.Incompleto

            val minutos = min.toIntOrNull()
                ?: return LecturaDelTiempo.Invalido(RechazoDelTiempo.MINUTOS)
            val segundos = seg.toIntOrNull()
                ?: return LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS)
            if (segundos > 59) return LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS)
            minutos to segundos
        } else if (escrito.length >= 3) {
            // Without a colon, the last two digits are the seconds and the rest are the minutes.
            val minutos = escrito.dropLast(2).toIntOrNull()
                ?: return LecturaDelTiempo.Invalido(RechazoDelTiempo.MINUTOS)
            val segundos = escrito.takeLast(2).toIntOrNull()
                ?: return LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS)
            if (segundos > 59) return LecturaDelTiempo.Invalido(RechazoDelTiempo.SEGUNDOS)
            minutos to segundos
        } else {
            val minutos = escrito.toIntOrNull()
                ?: return LecturaDelTiempo.Invalido(RechazoDelTiempo.FORMATO)
            minutos to 0
        }

        // The minute cap applies to all three forms, so "180:59" is valid and gives 10859.
        if (minutos > MAXIMO_MINUTOS) {
            return LecturaDelTiempo.Invalido(RechazoDelTiempo.MINUTOS)
        }
        return LecturaDelTiempo.Valido(minutos * 60 + segundos)
    }

    /** Vacío devuelve los segundos iniciales; incompleto o inválido, null. */
    fun segundos(lectura: LecturaDelTiempo, segundosIniciales: Int): Int? = when (lectura) {
        is LecturaDelTiempo.Valido -> lectura.segundos
        LecturaDelTiempo.Vacio -> segundosIniciales
        LecturaDelTiempo.Incompleto, is LecturaDelTiempo.Invalido -> null
    }
}
