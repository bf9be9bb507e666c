package dev.lanrorel.livestudio.core

/**
 * Ediciones directas de un recuadro en el canvas del editor:
 * mover en conjunto y redimensionar por una esquina (la opuesta queda fija). Se sostienen
 * dentro del cuadro con un tamaño mínimo del 8 %.
 */
object EdicionDelRecuadro {
    /**
     * Coordinates are fractions of the frame (0..1), so this is 8 % of each axis.
     */
    private const val TAMAÑO_MINIMO = 0.08f

    /** Mueve el recuadro en conjunto. */
    fun mover(desde: LugarEnElCuadro, dx: Float, dy: Float): LugarEnElCuadro =
        desde.copy(x = desde.x + dx, y = desde.y + dy).acotado()

    /** Redimensiona tirando de una esquina; la esquina opuesta queda fija. */
    fun redimensionar(
        desde: LugarEnElCuadro,
        esquina: EsquinaDelRecuadro,
        dx: Float,
        dy: Float,
    ): LugarEnElCuadro {
        // Edges are taken from the bounded box so the fixed corner starts inside the frame.
        val base = desde.acotado()
        val derecha = base.x + base.ancho
        val abajo = base.y + base.alto

        // The moving left edge stays within [0, right − 0.08]. Example: x 0.5, width 0.3, dx 0.4
        // gives right 0.8 and left min(0.9, 0.72) = 0.72, width 0.08.
        val izquierda = if (esquina.mueveLaIzquierda) {
            (base.x + dx).coerceAtLeast(0f).coerceAtMost(derecha - TAMAÑO_MINIMO)
        } else {
            base.x
        }
        // The right edge stays fixed whenever the left one moves, and the reverse.
        val nuevoDerecha = if (esquina.mueveLaIzquierda) {
            derecha
        } else {
            (derecha + dx).coerceAtLeast(base.x + TAMAÑO_MINIMO).coerceAtMost(1f)
        }
        val arriba = if (esquina.mueveLaArriba) {
            (base.y + dy).coerceAtLeast(0f).coerceAtMost(abajo - TAMAÑO_MINIMO)
        } else {
            base.y
        }
        val nuevoAbajo = if (esquina.mueveLaArriba) {
            abajo
        } else {
            (abajo + dy).coerceAtLeast(base.y + TAMAÑO_MINIMO).coerceAtMost(1f)
        }
        return LugarEnElCuadro(izquierda, arriba, nuevoDerecha - izquierda, nuevoAbajo - arriba).acotado()
    }

    /**
     * Estira de un lado del borde moviendo solo esa arista (la opuesta queda fija), entre los
     * mismos límites del cuadro y del tamaño mínimo que el redimensionado por esquina.
     */
    fun estirarLado(desde: LugarEnElCuadro, agarre: Agarre, dx: Float, dy: Float): LugarEnElCuadro {
        val base = desde.acotado()
        val derecha = base.x + base.ancho
        val abajo = base.y + base.alto
        // Horizontal sides use only dx and vertical sides only dy.
        val resultado = when (agarre) {
            Agarre.LADO_DERECHO -> {
                val nuevoDerecha = (derecha + dx).coerceAtLeast(base.x + TAMAÑO_MINIMO).coerceAtMost(1f)
                base.copy(ancho = nuevoDerecha - base.x)
            }
            Agarre.LADO_IZQUIERDO -> {
                val nuevoX = (base.x + dx).coerceAtLeast(0f).coerceAtMost(derecha - TAMAÑO_MINIMO)
                base.copy(x = nuevoX, ancho = derecha - nuevoX)
            }
            Agarre.LADO_INFERIOR -> {
                val nuevoAbajo = (abajo + dy).coerceAtLeast(base.y + TAMAÑO_MINIMO).coerceAtMost(1f)
                base.copy(alto = nuevoAbajo - base.y)
            }
            Agarre.LADO_SUPERIOR -> {
                val nuevoY = (base.y + dy).coerceAtLeast(0f).coerceAtMost(abajo - TAMAÑO_MINIMO)
                base.copy(y = nuevoY, alto = abajo - nuevoY)
            }
            else -> base
        }
        return resultado.acotado()
    }
}
