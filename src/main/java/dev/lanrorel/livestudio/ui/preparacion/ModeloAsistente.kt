package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.StreamEndpoint
import dev.lanrorel.livestudio.core.TargetEdit
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta
import dev.lanrorel.livestudio.core.auth.ParPaginaFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

/**
 * Estado del asistente de preparación: el paso, su posición, el deporte y el partido elegidos, y los destinos.
 *
 * @property hojaDeEquipos hoja del selector de equipos abierta; null si no hay ninguna abierta.
 * @property hojaDeLigas hoja del selector de ligas abierta; null si no hay ninguna abierta.
 */
data class ModeloAsistente(
    val titulo: String?,
    val paso: PasoDelAsistente,
    val indice: Int,
    val total: Int,
    val deporte: ModeloDeDeporte,
    val partido: ModeloDePartido,
    val destinos: ModeloDeDestinos,
    val puedeContinuar: Boolean,
    val preparando: Boolean = false,
    val hojaDeEquipos: HojaDeEquipos? = null,
    val hojaDeLigas: HojaDeLigas? = null,
)

/** Salida de tipo YouTube en el estado que diga el llamador. */
fun salidaDeYoutube(
    nombre: String,
    cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    activa: Boolean = false,
    visibilidad: VisibilidadDeYoutube = VisibilidadDeYoutube.PRIVADA,
    nota: String? = null,
): SalidaDeDestino = SalidaDeDestino(
    plataforma = Plataforma.YOUTUBE,
    nombre = nombre,
    icono = IconoDeDestino.YOUTUBE,
    cuenta = cuenta,
    activa = activa,
    configuracion = ConfiguracionDeLaSalida.Youtube(visibilidad),
    nota = nota,
)

/** Salida de tipo Facebook en el estado que diga el llamador. */
fun salidaDeFacebook(
    nombre: String,
    cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    activa: Boolean = false,
    destino: DestinoDeFacebook = DestinoDeFacebook.Perfil,
    paginas: List<ParPaginaFacebook> = emptyList(),
    visibilidad: VisibilidadDeFacebook = VisibilidadDeFacebook.PUBLICA,
    nota: String? = null,
): SalidaDeDestino = SalidaDeDestino(
    plataforma = Plataforma.FACEBOOK,
    nombre = nombre,
    icono = IconoDeDestino.FACEBOOK,
    cuenta = cuenta,
    activa = activa,
    configuracion = ConfiguracionDeLaSalida.Facebook(destino, paginas, visibilidad),
    nota = nota,
)

/** La "salida" de la grabación local: sin plataforma ni cuenta. */
fun salidaDeGrabacion(
    nombre: String,
    activa: Boolean,
): SalidaDeDestino = SalidaDeDestino(
    plataforma = null,
    nombre = nombre,
    icono = IconoDeDestino.GRABAR,
    activa = activa,
)

/** Lo que se manda en el campo: lo escrito a mano, o —si está vacío— el valor sugerido. */
internal fun textoDeLaPublicacion(
    escrito: String,
    sugerido: String,
): String = escrito.trim().ifBlank { sugerido.trim() }

/** El título sugerido de la publicación: los dos nombres separados por "vs" y, a la
 * derecha, la liga. Una liga en blanco no deja separador colgando. */
fun tituloSugeridoDeLaPublicacion(
    local: String?,
    visitante: String?,
    liga: String? = null,
): String {
    val partido = partidoDeLaPublicacion(local, visitante)
    // Null and whitespace-only leagues both end up empty here, so no " • " is appended.
    val deLiga = liga?.trim().orEmpty()
    // Liga " Norte " gives "Local vs Tigres • Norte"; liga "   " gives just "Local vs Tigres".
    return if (deLiga.isEmpty()) partido else "$partido • $deLiga"
}

/** "Local vs Visitante", con esos nombres de respaldo si alguno falta o está en blanco. */
fun partidoDeLaPublicacion(
    local: String?,
    visitante: String?,
): String {
    // Trimming happens before the blank check, so whitespace-only names fall back too. For
    // example, local "  " and visitante " Tigres " give "Local vs Tigres".
    val deLocal = local?.trim().orEmpty().ifBlank { "Local" }
    val deVisitante = visitante?.trim().orEmpty().ifBlank { "Visitante" }
    return "$deLocal vs $deVisitante"
}

/**
 * Clave estable de un destino de Facebook: "perfil" para el perfil, o el id de la página.
 */
val DestinoDeFacebook.clave: String
    get() = when (this) {
        // This is the key used for the profile; a page uses its own id unchanged.
        DestinoDeFacebook.Perfil -> "perfil"
        is DestinoDeFacebook.Pagina -> id
    }

/**
 * Convierte lo escrito en la dirección de salida en un endpoint transmitible, o null si todavía
 * no es una dirección válida.
 */
fun endpointDeLaDireccion(texto: String): StreamEndpoint? {
    val limpio = texto.trim()
    // Blank input gives null. direccionInvalida checks isNotBlank first, so an empty field is
    // never reported as invalid.
    if (limpio.isEmpty()) return null
    // Text whose protocol protocolOf does not recognise is rejected here, before any editing is
    // tried.
    val protocolo = StreamEndpoint.protocolOf(limpio) ?: return null
    // Builds a blank endpoint with the detected protocol and applies the whole typed text to it.
    // Only an Accepted result carrying an endpoint is kept; any other outcome yields null.
    val editado = StreamEndpoint(protocol = protocolo, url = "").applyTyped(limpio)
    val acordada = editado as? TargetEdit.Accepted ?: return null
    val endpoint = acordada.endpoint ?: return null
    // Solo vale si la autoridad (host y puerto) de la URL se puede leer.
    return endpoint.takeIf { StreamEndpoint.parseAuthority(it.url) != null }
}

/** Hay algo escrito en la dirección, pero no es una dirección válida. */
fun direccionInvalida(texto: String): Boolean =
    texto.isNotBlank() && endpointDeLaDireccion(texto) == null
