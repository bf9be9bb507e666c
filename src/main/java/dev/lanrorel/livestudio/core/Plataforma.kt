package dev.lanrorel.livestudio.core

/**
 * Plataformas conocidas. Se pega la clave de transmisión y se devuelve el endpoint
 * completo que cada plataforma espera.
 */
enum class Plataforma(
  val nombreVisible: String,
  val protocolo: StreamProtocol,
  /** La clave entra en el lugar de `{clave}`. */
  val plantilla: String,
) {
  YOUTUBE(
    "YouTube",
    StreamProtocol.RTMP,
    "rtmps://a.rtmps.youtube.com/live2/{clave}",
  ),
  FACEBOOK(
    "Facebook",
    StreamProtocol.RTMP,
    "rtmps://live-api-s.facebook.com:443/rtmp/{clave}",
  ),
  ;

  /** Null si la clave llegó vacía o en blanco: no hay endpoint que componer todavía. */
  fun componer(clave: String): StreamEndpoint? {
    // Trimming keeps pasted spaces or newlines out of the final URL.
    val limpia = clave.trim()
    if (limpia.isEmpty()) return null
    // Every occurrence of the marker in the template is replaced, not just the first.
    return StreamEndpoint(protocolo, plantilla.replace("{clave}", limpia))
  }
}
