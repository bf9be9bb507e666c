package dev.lanrorel.livestudio.data

// Guardado de valores de texto por clave.
interface GuardadoDeClaves {
    /**
     * Returns null when nothing is stored under clave.
     */
    fun leer(clave: String): String?
    fun escribir(clave: String, valor: String)
    fun borrar(clave: String)
}
