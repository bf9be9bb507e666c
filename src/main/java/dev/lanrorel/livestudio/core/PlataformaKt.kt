package dev.lanrorel.livestudio.core

/** Marcador que se reemplaza por la clave en [Plataforma.plantilla]. */
private const val MARCADOR_CLAVE = "{clave}"
