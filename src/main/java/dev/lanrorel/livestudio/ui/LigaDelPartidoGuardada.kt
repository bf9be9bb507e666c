package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import dev.lanrorel.livestudio.R

/**
 * Recuerda (al disco) con qué liga se jugó el último partido, para que la pantalla la preseleccione
 * al volver a abrirla. Se guarda el identificador de la liga.
 */
class LigaDelPartidoGuardada(
    private val contexto: Context,
    private val prefs: SharedPreferences = prefsDeLaApp(contexto),
) {
    /** El último identificador de liga guardado, o `null` si no hay ninguno (o está en blanco). */
    fun leer(): String? =
        prefs.getString(clave(), null)?.takeUnless { it.isBlank() }

    /** Recuerda esta liga para el próximo partido. Un identificador nulo o en blanco borra lo guardado. */
    fun guardar(ligaId: String?) {
        // Blank ids count as absent, so a blank value is removed instead of stored, matching leer,
        // which also treats blank as null.
        val id = ligaId?.takeUnless { it.isBlank() }
        prefs.edit {
            if (id == null) remove(clave()) else putString(clave(), id)
        }
    }

    /**
     * The preference key comes from a string resource; changing that resource leaves earlier saved
     * leagues unreachable.
     */
    private fun clave() = contexto.getString(R.string.liga_key)
}
