package dev.lanrorel.livestudio.core

/** Una "placa" de subtítulo a hacer salir: título y detalle listos para mostrar. */
data class Placa(val titulo: String, val detalle: String)
