package dev.lanrorel.livestudio.core

import java.util.Locale

object PosicionDelPanelCodec {
  /** Formato propio y fijo `"x;y"`, sin serializadores. */
  fun encode(posicion: PosicionDelPanel): String = "%.4f;%.4f".format(Locale.ROOT, posicion.x, posicion.y)

  /** Vacío, incompleto o no numérico vuelve a `null`; los valores se recortan a 0..1. */
  fun decode(texto: String): PosicionDelPanel? {
    val partes = texto.split(';')
    // Extra or missing separators are rejected rather than guessed.
    if (partes.size != 2) return null
    val x = partes[0].trim().toFloatOrNull() ?: return null
    val y = partes[1].trim().toFloatOrNull() ?: return null
    // toFloatOrNull accepts "NaN" and "Infinity", and coerceIn would keep NaN, so both are
    // rejected here.
    if (!x.isFinite() || !y.isFinite()) return null
    return PosicionDelPanel(x.coerceIn(0f, 1f), y.coerceIn(0f, 1f))
  }
}
