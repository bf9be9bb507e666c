package dev.lanrorel.livestudio.ui.preparacion

/** Ícono de cada destino; la pantalla lo traduce a su vector. */
enum class IconoDeDestino { GRABAR, YOUTUBE, FACEBOOK, SERVIDOR }
