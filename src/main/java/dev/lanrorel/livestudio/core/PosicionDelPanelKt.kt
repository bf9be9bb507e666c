package dev.lanrorel.livestudio.core

/**
 * Dónde nace el panel según la orientación: en horizontal, a la derecha y centrado
 * en vertical; en vertical, abajo y centrado.
 */
fun posicionPorDefecto(horizontal: Boolean): PosicionDelPanel =
  if (horizontal) PosicionDelPanel(x = 1f, y = 0.5f) else PosicionDelPanel(x = 0.5f, y = 1f)

/** Si el panel no entra con los márgenes, queda centrado y sin recorrido. */
private fun encajeRecorrido(margen: Float, pantalla: Float, panel: Float): Recorrido {
  // E.g. screen 1000, margin 16, panel 300 gives 668 free, starting at 16.
  val libre = pantalla - 2 * margen - panel
  // An oversized panel is centred and its origin can go negative.
  return if (libre <= 0f) Recorrido(origen = (pantalla - panel) / 2f, libre = 0f)
  else Recorrido(origen = margen, libre = libre)
}

/** El alto del tirador fija la fracción vertical mínima del panel. */
fun encaje(anchoPantalla: Float, altoPantalla: Float, anchoPanel: Float, altoPanel: Float, margen: Float, altoDelTirador: Float): EncajeDelPanel {
  val vertical = encajeRecorrido(margen, altoPantalla, altoPanel)
  // E.g. handle 48 over 600 of vertical travel gives 0.08 as the lowest allowed y.
  val minimoY = if (vertical.libre <= 0f) 0f else (altoDelTirador / vertical.libre).coerceIn(0f, 1f)
  return EncajeDelPanel(encajeRecorrido(margen, anchoPantalla, anchoPanel), vertical, minimoY)
}

fun recortar(posicion: PosicionDelPanel, encaje: EncajeDelPanel): PosicionDelPanel = PosicionDelPanel(
  x = posicion.x.coerceIn(0f, 1f),
  y = posicion.y.coerceIn(encaje.minimoY, 1f),
)

/**
 * Clamping first keeps y from going above the handle minimum.
 */
fun puntoDe(posicion: PosicionDelPanel, encaje: EncajeDelPanel): Punto {
  val recortada = recortar(posicion, encaje)
  return Punto(
    x = encaje.horizontal.punto(recortada.x),
    y = encaje.vertical.punto(recortada.y),
  )
}

/**
 * Inverse of puntoDe, clamped the same way so both stay consistent.
 */
fun fraccionDe(punto: Punto, encaje: EncajeDelPanel): PosicionDelPanel = recortar(
  PosicionDelPanel(
    x = encaje.horizontal.fraccion(punto.x),
    y = encaje.vertical.fraccion(punto.y),
  ),
  encaje,
)
