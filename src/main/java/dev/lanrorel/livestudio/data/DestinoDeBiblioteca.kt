package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Destino

/**
 * Un destino con nombre propio en la biblioteca: el [id] lo identifica, el [nombre] es el
 * que ve el usuario y el [destino] es la definición en sí.
 */
data class DestinoDeBiblioteca(
    val id: String,
    val nombre: String,
    val destino: Destino,
)
