package dev.lanrorel.livestudio.core.auth

/**
 * Interpreta desde el JSON crudo lo mínimo para preparar o terminar una salida
 * en YouTube y Facebook: claves, ids, nombres, fotos y enlaces.
 */
object LectorTransmision {

    // --- YouTube ---

    /** Nombre del canal, o null si no se puede leer. */
    fun nombreCanalYoutube(json: String): String? =
        primerItemYoutube(json)?.mapa("snippet")?.get("title") as? String

    /** Id del vivo. */
    fun idYoutube(json: String): String? =
        LectorJson.objeto(json)?.get("id") as? String

    /** streamName o clave de la transmisión, null si la respuesta no lo trae. */
    fun claveYoutube(json: String): String? =
        ingestionInfo(json)?.get("streamName") as? String

    /** URL del servidor RTMP (ingestionAddress). */
    fun direccionYoutube(json: String): String? =
        ingestionInfo(json)?.get("ingestionAddress") as? String

    /** Miniatura del canal, de la mejor calidad disponible. */
    fun fotoCanalYoutube(json: String): String? {
        val miniaturas = primerItemYoutube(json)?.mapa("snippet")?.mapa("thumbnails")
        // Qualities are tried from highest to lowest and the first present url wins. Missing
        // thumbnails give null.
        for (calidad in listOf("high", "medium", "default")) {
            val url = miniaturas?.mapa(calidad)?.get("url") as? String
            if (url != null) return url
        }
        return null
    }

    // --- Facebook ---

    /** Id del vivo al crearlo. */
    fun idFacebook(json: String): String? =
        LectorJson.objeto(json)?.get("id") as? String

    /** Clave de la transmisión, tomada de la URL secure o la no segura. */
    fun claveFacebook(json: String): String? {
        val mapa = LectorJson.objeto(json) ?: return null
        // The secure URL is preferred. An empty secure value falls back to stream_url.
        val url = (mapa["secure_stream_url"] as? String)?.takeIf { it.isNotEmpty() }
            ?: (mapa["stream_url"] as? String)?.takeIf { it.isNotEmpty() }
            ?: return null
        // The key is the text after the last "/rtmp/", otherwise after the last "/". For example,
        // "a/rtmp/k1?x=1" gives "k1?x=1", with the query kept.
        return (if ("/rtmp/" in url) url.substringAfterLast("/rtmp/") else url.substringAfterLast("/"))
            .takeIf { it.isNotEmpty() }
    }

    /** Páginas (id, nombre y foto) de la respuesta, en el orden recibido. */
    @Suppress("UNCHECKED_CAST")
    fun paginasFacebook(json: String): List<ParPaginaFacebook> {
        // Unparseable JSON or a missing or non-list "data" field gives an empty list.
        val datos = LectorJson.objeto(json)?.get("data") as? List<*> ?: return emptyList()
        return datos.mapNotNull { nodo ->
            val mapa = nodo as? Map<String, Any?> ?: return@mapNotNull null
            // Entries without a non-blank id are dropped. A missing name becomes "" rather than
            // dropping the page.
            val id = (mapa["id"] as? String)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            ParPaginaFacebook(id = id, nombre = mapa["name"] as? String ?: "", foto = fotoDe(mapa))
        }
    }

    /** Primera página que devuelve Facebook, o null si la cuenta no tiene ninguna. */
    fun primeraPaginaFacebook(json: String): ParPaginaFacebook? = paginasFacebook(json).firstOrNull()

    /** Nombre del perfil, o null si falta o está en blanco. */
    fun nombreFacebook(json: String): String? =
        (LectorJson.objeto(json)?.get("name") as? String)?.takeIf { it.isNotBlank() }

    /** Miniatura visible de una página devuelta por Facebook, si la respuesta la trae. */
    fun fotoFacebook(json: String): String? =
        LectorJson.objeto(json)?.let(::fotoDe)

    /** Enlace público de la transmisión, si Facebook lo entregó. */
    fun enlaceFacebook(json: String): String? {
        val mapa = LectorJson.objeto(json) ?: return null
        // Order of preference: top-level permalink, then video.permalink_url, then a watch link
        // built from video.id.
        absoluta(mapa["permalink_url"] as? String)?.let { return it }

        val video = mapa.mapa("video")
        absoluta(video?.get("permalink_url") as? String)?.let { return it }

        return (video?.get("id") as? String)
            ?.takeIf { it.isNotBlank() }
            ?.let { "https://www.facebook.com/watch/?v=$it" }
    }

    private fun absoluta(direccion: String?): String? {
        // Surrounding spaces are trimmed before the scheme check, and the trimmed text is what
        // gets returned.
        val limpio = direccion?.trim().orEmpty()
        if (limpio.isEmpty()) return null

        return when {
            limpio.startsWith("http://", ignoreCase = true) ||
                limpio.startsWith("https://", ignoreCase = true) -> limpio

            // A path starting with "/" is joined to the Facebook host. Any other value without a
            // scheme gives null.
            limpio.startsWith("/") -> "https://www.facebook.com$limpio"
            limpio.contains('/') -> null
            else -> null
        }
    }

    // --- Piezas compartidas ---

    /** Primer item de `items` de YouTube, o null si la respuesta no lo tiene. */
    private fun primerItemYoutube(json: String): Map<String, Any?>? {
        val items = LectorJson.objeto(json)?.get("items") as? List<*>
        // Only the first item is read. Empty or missing items give null.
        return items?.firstOrNull().mapa()
    }

    /** URL de `picture.data.url`, o null si falta o está en blanco. */
    @Suppress("UNCHECKED_CAST")
    private fun fotoDe(nodo: Map<String, Any?>): String? {
        return (nodo.mapa("picture")?.mapa("data")?.get("url") as? String)?.takeIf(String::isNotBlank)
    }

    /** Bloque `cdn.ingestionInfo` usado por YouTube. */
    private fun ingestionInfo(json: String): Map<String, Any?>? =
        LectorJson.objeto(json)?.mapa("cdn")?.mapa("ingestionInfo")

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.mapa(clave: String): Map<String, Any?>? = this[clave] as? Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun Any?.mapa(): Map<String, Any?>? = this as? Map<String, Any?>
}
