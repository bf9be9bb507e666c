package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

/**
 * Lo que se marcó en la ficha la última vez: los destinos elegidos y las opciones de cada uno.
 */
data class DestinosRecordados(
    val ids: List<String> = emptyList(),
    val grabarEnElTelefono: Boolean = true,
    val visibilidadDeYoutube: VisibilidadDeYoutube = VisibilidadDeYoutube.PRIVADA,
    val destinoDeFacebook: DestinoDeFacebook = DestinoDeFacebook.Perfil,
    val visibilidadDeFacebook: VisibilidadDeFacebook = VisibilidadDeFacebook.PUBLICA,
    /** Las plataformas cuyo botón quedó apagado. */
    val plataformasApagadas: Set<Plataforma> = emptySet(),
    val servidorApagado: Boolean = false,
)
