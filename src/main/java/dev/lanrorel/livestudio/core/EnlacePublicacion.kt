package dev.lanrorel.livestudio.core

/** Arma el enlace que abre una publicación, según la plataforma. */
object EnlacePublicacion {

    private const val YOUTUBE = "https://www.youtube.com/watch?v="
    private const val REPRODUCTOR = "https://www.facebook.com/watch/?v="

    /**
     * El enlace de la emisión, o null si no hay id o plataforma de dónde armarlo.
     */
    fun de(plataforma: Plataforma?, id: String?, pagina: String? = null): String? {
        val videoId = id?.trim().orEmpty()
        if (videoId.isEmpty()) return null
        return when (plataforma) {
            Plataforma.YOUTUBE -> YOUTUBE + videoId
            Plataforma.FACEBOOK -> REPRODUCTOR + videoId
            null -> null
        }
    }

    /** El ID del video de un enlace de Facebook, o null. */
    fun idDeFacebook(enlace: String?): String? {
        val limpio = enlace?.trim().orEmpty()
        if (!limpio.startsWith(FACEBOOK)) return null

        val enLaConsulta = limpio.substringAfter('?', "")
            .substringBefore('#')
            .split('&')
            .firstOrNull { it.startsWith("v=") }
            ?.removePrefix("v=")
            ?.takeIf { it.isNotEmpty() }
        if (enLaConsulta != null) return enLaConsulta

        // Sin nada en la consulta: el último tramo del camino.
        return limpio.removePrefix(FACEBOOK)
            .substringBefore('?')
            .substringBefore('#')
            .trimEnd('/')
            .substringAfterLast('/')
            .takeIf { it.isNotEmpty() }
    }

    private const val FACEBOOK = "https://www.facebook.com/"
}
