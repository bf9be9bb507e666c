package dev.lanrorel.livestudio.core

/**
 * Qué bitrate usar dado el estado térmico del celular.
 *
 * Recorta el bitrate aceptado según el estado; nunca lo sube.
 */
object PoliticaTermica {
  private const val MODERADO = 2 // THERMAL_STATUS_MODERATE
  private const val SEVERO = 3   // THERMAL_STATUS_SEVERE
  private const val CRITICO = 4  // THERMAL_STATUS_CRITICAL

  fun bitratePara(aceptadoBps: Int, estado: Int): Int {
    val fraccion = when {
      // Any status above critical is cut just like critical.
      estado >= CRITICO -> 0.35
      estado == SEVERO -> 0.5
      estado == MODERADO -> 0.75
      else -> return aceptadoBps
    }
    val bajado = (aceptadoBps * fraccion).toInt()
    // Floor of 1 Mbps, but never above the accepted rate: 2,000,000 at critical gives 700,000,
    // raised to 1,000,000; 800,000 accepted stays 800,000.
    return bajado.coerceAtLeast(minOf(1_000_000, aceptadoBps))
  }
}
