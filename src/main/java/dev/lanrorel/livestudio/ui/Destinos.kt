package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.DestinosCodec
import dev.lanrorel.livestudio.core.DestinosGuardados

/** Los destinos se guardan en los preferences, en el formato de [DestinosCodec]. */
internal class Destinos(private val prefs: SharedPreferences, private val contexto: Context) {

    /** La lista entera de destinos, con los índices marcados; vacía si no hay nada guardado. */
    fun guardados(): DestinosGuardados {
        // A missing key gives an empty list without calling the codec.
        val texto = prefs.getString(contexto.getString(R.string.destinos_key), null)
            ?: return DestinosGuardados(emptyList(), emptySet())
        return DestinosCodec.decode(texto)
    }

    /**
     * The list and the active indices are stored in one string, so the indices always refer to
     * positions in this list.
     */
    fun guardar(destinos: List<Destino>, activos: Set<Int>) {
        prefs.edit()
            .putString(contexto.getString(R.string.destinos_key), DestinosCodec.encode(destinos, activos))
            .apply()
    }

    /** Los destinos cuya posición está entre los activos. */
    fun marcados(): List<Destino> {
        val todo = guardados()
        // Indices past the end of the list match nothing.
        return todo.destinos.filterIndexed { indice, _ -> indice in todo.activos }
    }

    /** Cuántos destinos hay guardados, marcados o no. */
    fun cuantos(): Int = guardados().destinos.size
}
