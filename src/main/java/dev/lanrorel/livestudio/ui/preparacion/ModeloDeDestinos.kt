package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.Plataforma

/**
 * Todo lo que el paso "Destinos" muestra y decide: la lista de salidas, cuáles prende, el modo
 * servidor y la dirección, junto con la calidad elegida y el título/descripción ("Publicación").
 */
data class ModeloDeDestinos(
    val salidas: List<SalidaDeDestino> = emptyList(),
    val servidorActivo: Boolean = false,
    val direccion: String,
    val direccionInvalida: Boolean,
    val calidadElegida: CalidadDeVideo = CalidadDeVideo.POR_DEFECTO,
    /** Lo escrito a mano; si queda en blanco se usa [tituloSugerido]. */
    val titulo: String = "",
    val tituloSugerido: String = "",
    val descripcion: String = "",
    val descripcionSugerida: String = "",
) {
    /** Qué le falta para avanzar, si algo: una dirección válida y una salida encendida. */
    val motivoDeLaEspera: MotivoDelPaso?
        get() = when {
            // The stored direccionInvalida flag is checked first, so an invalid address is
            // reported even when no output is on, unless the server is off. It is not recomputed
            // from direccion here.
            servidorActivo && direccionInvalida -> MotivoDelPaso.DIRECCION_INVALIDA
            // Server mode alone satisfies this when direccion parses. The local recording (no
            // plataforma) counts as soon as it is on, without an account.
            !haySalidaEncendida -> MotivoDelPaso.SIN_SALIDAS
            else -> null
        }

    /** Hay al menos una salida prendida y, si pide cuenta, conectada; o el modo servidor está
     * activo con una dirección válida. */
    val haySalidaEncendida: Boolean
        get() = salidas.any { it.activa && (it.plataforma == null || it.conectada) } ||
            (servidorActivo && endpointDeLaDireccion(direccion) != null)

    /** La salida de [plataforma] en la lista, o null si no está. */
    fun salida(plataforma: Plataforma): SalidaDeDestino? = salidas.firstOrNull { it.plataforma == plataforma }

    /** La salida de la grabación local: la única sin plataforma. */
    val grabacion: SalidaDeDestino?
        get() = salidas.firstOrNull { it.plataforma == null }

    /** Hay al menos una salida con la cuenta conectada. */
    val hayCuentaConectada: Boolean
        get() = salidas.any { it.conectada }

    /** Las plataformas de las salidas prendidas y conectadas. */
    val plataformasActivas: List<Plataforma>
        get() = salidas.filter { it.activa && it.conectada }.mapNotNull { it.plataforma }

    /** El título de la publicación: lo escrito o, si está en blanco, el sugerido. */
    val tituloDeLaPublicacion: String
        get() = textoDeLaPublicacion(titulo, tituloSugerido)

    /** La descripción de la publicación: lo escrito o, si está en blanco, la sugerida. */
    val descripcionDeLaPublicacion: String
        get() = textoDeLaPublicacion(descripcion, descripcionSugerida)
}
