package dev.lanrorel.livestudio.ui

/** El marcador en su vocabulario del estudio: lo que la escena pone al aire. */
data class DatosMarcador(
    val local: String = "",
    val visitante: String = "",
    val golLocal: String = "",
    val golVisitante: String = "",
    val reloj: String = "",
    val periodo: String = "",
) {
    /** Los goles de los dos lados, separados por el guion. */
    val resultado: String get() = "$golLocal $GUION $golVisitante"

    /** El reloj listo para la barra de la escena: los minutos a dos cifras. */
    val relojDeLaBarra: String get() = enDosCifras(reloj)

    /** El número del reloj, sin los segundos: "09" de "09:41". */
    val minutosDelReloj: String get() = reloj.substringBefore(SEPARADOR_DEL_RELOJ)

    companion object {
        /** Separa los goles en el resultado. */
        const val GUION = "\u2013"

        /** El reloj marca los minutos, un dos puntos y los segundos. */
        const val SEPARADOR_DEL_RELOJ = ":"

        /** Lee el marcador de las variables de la escena; la que falte queda vacía. */
        fun de(variables: Map<String, String>) = DatosMarcador(
            local = variables["local"].orEmpty(),
            visitante = variables["visitante"].orEmpty(),
            golLocal = variables["marcador_local"].orEmpty(),
            golVisitante = variables["marcador_visitante"].orEmpty(),
            reloj = variables["reloj"].orEmpty(),
            periodo = variables["periodo"].orEmpty(),
        )

        /** "9:45" se muestra como "09:45"; lo que no sea minutos:segundos, tal cual. */
        private fun enDosCifras(reloj: String): String {
            // The empty fallback makes a clock without a colon give empty minutes and seconds,
            // instead of the whole text.
            val minutos = reloj.substringBefore(SEPARADOR_DEL_RELOJ, "")
            val segundos = reloj.substringAfter(SEPARADOR_DEL_RELOJ, "")
            // Without a colon, or with one side empty as in ":30", the clock goes out unchanged.
            if (minutos.isEmpty() || segundos.isEmpty()) return reloj
            // Only the minutes are padded and never cut: "9:05" becomes "09:05", "123:05" stays as
            // is.
            return "${minutos.padStart(2, '0')}${SEPARADOR_DEL_RELOJ}$segundos"
        }
    }
}
