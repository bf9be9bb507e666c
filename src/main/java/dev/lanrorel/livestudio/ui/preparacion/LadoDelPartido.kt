package dev.lanrorel.livestudio.ui.preparacion

/** De qué lado del partido se eligió un equipo. */
enum class LadoDelPartido { LOCAL, VISITANTE }
