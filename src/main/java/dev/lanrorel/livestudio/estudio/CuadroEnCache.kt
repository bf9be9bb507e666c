package dev.lanrorel.livestudio.estudio

/**
 * Guarda el último resultado de [dibujar] y lo devuelve mientras la [clave]
 * no cambie. Un resultado nulo no se guarda.
 */
internal class CuadroEnCache<T : Any> {
    private var clave: ClaveDelCuadro? = null
    private var guardado: T? = null

    fun obtener(clave: ClaveDelCuadro, dibujar: () -> T?): T? {
        val hecho = guardado.takeIf { this.clave == clave }
        if (hecho != null) return hecho
        // A null draw leaves the previous key and value untouched, so a later call draws again.
        return dibujar()?.also {
            this.clave = clave
            guardado = it
        }
    }
}
