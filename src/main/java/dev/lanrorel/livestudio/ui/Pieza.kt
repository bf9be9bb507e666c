package dev.lanrorel.livestudio.ui

/** Las cinco piezas del encuadre. */
enum class Pieza { LOCAL, RESULTADO, VISITANTE, MINUTO, PERIODO }
