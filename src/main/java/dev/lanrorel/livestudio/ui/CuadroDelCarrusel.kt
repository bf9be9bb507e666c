package dev.lanrorel.livestudio.ui

import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CarruselEnElTiempo
import dev.lanrorel.livestudio.core.EncuadreDeLaImagen
import dev.lanrorel.livestudio.core.PasoDelCarrusel
import dev.lanrorel.livestudio.core.Rectangulo
import dev.lanrorel.livestudio.core.SentidoDelSlide

/** Qué imagen cae dónde en un cuadro del carrusel. */
object CuadroDelCarrusel {
    /**
     * Las colocaciones de un cuadro, en coordenadas de la caja del carrusel.
     *
     * En reposo hay una. Durante una transición hay dos, y la entrante parte un ancho más allá en
     * sentido contrario al del deslizamiento. Vacía si la caja no tiene tamaño o no hay imágenes.
     */
    fun colocaciones(
        carrusel: Carrusel,
        paso: PasoDelCarrusel,
        ancho: Int,
        alto: Int,
        medidaDe: (String) -> Medida?
    ): List<ImagenColocada> {
        if (ancho <= 0 || alto <= 0 || carrusel.imagenes.isEmpty()) return emptyList()
        val corrimiento = corrimientoDelSlide(paso.progresoDelSlide, carrusel.sentido, ancho)
        val saliente = colocar(carrusel, paso.indice, corrimiento, ancho, alto, medidaDe)
        // At rest only the current image is placed. If it can't be placed, the list is empty.
        if (!paso.enMovimiento) return listOfNotNull(saliente)
        // Example with IZQUIERDA_A_DERECHA, ancho 1000 and corrimiento 300: the saliente sits at
        // +300 and the entrante at 300 - 1000 = -700. It comes in from the left, moving right. The
        // other sentido flips both signs.
        val conSigno = if (carrusel.sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA) 1f else -1f
        return listOfNotNull(
            saliente,
            colocar(carrusel, paso.siguiente, corrimiento - ancho * conSigno, ancho, alto, medidaDe)
        )
    }

    /** Cuánto se corrió lo que está en pantalla, con signo y sin redondear. */
    private fun corrimientoDelSlide(progreso: Float, sentido: SentidoDelSlide, ancho: Int): Float {
        // The offset follows the eased progress, not the linear one. It stays a Float, so
        // sub-pixel positions reach ImagenColocada.
        val corrido = ancho * CarruselEnElTiempo.suave(progreso)
        return if (sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA) corrido else -corrido
    }

    /**
     * Dónde cae una imagen con [corrimiento] desde su posición de reposo. No se recorta aunque
     * quede fuera de la caja. `null` si no hay imagen en [indice] o el medidor no la conoce.
     */
    private fun colocar(
        carrusel: Carrusel,
        indice: Int,
        corrimiento: Float,
        ancho: Int,
        alto: Int,
        medidaDe: (String) -> Medida?
    ): ImagenColocada? {
        // A missing index or an unknown measure drops only that image. During a transition the
        // other one can still be returned alone.
        val nombre = carrusel.imagenes.getOrNull(indice) ?: return null
        val medida = medidaDe(nombre) ?: return null
        val rect: Rectangulo = EncuadreDeLaImagen.destino(ancho, alto, medida.ancho, medida.alto, carrusel.encuadre)
        return ImagenColocada(
            nombre,
            rect.izquierda + corrimiento,
            rect.arriba,
            rect.ancho,
            rect.alto
        )
    }
}
