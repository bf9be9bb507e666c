package dev.lanrorel.livestudio.ui.biblioteca

import android.graphics.Bitmap

import dev.lanrorel.livestudio.data.logo.Logos

/**
 * El logo de un equipo mientras se está editando.
 *
 * No toca el logo guardado hasta que se confirma: el elegido se guarda aparte en [Logos] y el
 * original sigue en su sitio. Confirmar borra el original si ha quedado sustituido; descartar
 * borra el recién guardado.
 */
class SesionDeLogo(private val logos: Logos, private val dibujar: (String) -> Bitmap?) {

    /** El logo que tenía el equipo al abrir la sesión. */
    private var nombreOriginal: String? = null
    private var dibujoOriginal: Bitmap? = null

    /** El logo elegido en esta sesión, aún sin confirmar. */
    private var nombreNuevo: String? = null
    private var dibujoNuevo: Bitmap? = null

    /** Se ha quitado el logo, pero aún no se ha confirmado. */
    private var quitado = false

    /**
     * Abre la sesión sobre el logo que tenía el equipo.
     */
    fun sembrar(guardado: String?) {
        nombreOriginal = guardado
        dibujoOriginal = guardado?.let(dibujar)
        nombreNuevo = null
        dibujoNuevo = null
        quitado = false
    }

    /**
     * Guarda la entrada como logo nuevo, borrando el nuevo que hubiera antes. Devuelve `false`
     * si [Logos.guardar] no la acepta.
     */
    fun elegir(entrada: ByteArray): Boolean {
        // When Logos.guardar rejects the input, nothing changes: the earlier new logo and its
        // drawing stay.
        val guardado = logos.guardar(entrada) ?: return false
        // The previous unconfirmed file is deleted only once the new one is stored; otherwise it
        // would be orphaned.
        nombreNuevo?.let(logos::borrar)
        nombreNuevo = guardado
        dibujoNuevo = dibujar(guardado)
        quitado = false
        return true
    }

    /** Quita el logo. El original no se borra hasta confirmar. */
    fun quitar() {
        // A removed new logo can never be saved, so its file goes now; the original waits for
        // confirmar.
        nombreNuevo?.let(logos::borrar)
        nombreNuevo = null
        dibujoNuevo = null
        quitado = true
    }

    /** Lo que se enseña: nada si se ha quitado; si no, el nuevo o, sin él, el original. */
    fun paraMostrar(): Bitmap? =
        if (quitado) null else dibujoNuevo ?: dibujoOriginal

    /** Lo que se guarda al aceptar: el nuevo, sin nuevo el original y, quitado, ninguno. */
    fun logoAGuardar(): String? = if (quitado) null else nombreNuevo ?: nombreOriginal

    /** **Aceptar**: la elección queda como el logo del equipo. */
    fun confirmar() {
        // Read before limpiar clears the state. After quitar this is null, so any original is
        // deleted; if nothing changed it equals the original, which is kept.
        val guardado = logoAGuardar()
        // El original sustituido se borra para que no quede huérfano.
        nombreOriginal?.takeIf { it != guardado }?.let(logos::borrar)
        limpiar()
    }

    /**
     * **Cancelar**: se borra lo nuevo y el equipo sigue con su logo original.
     */
    fun descartar() {
        // Only this session's file is deleted; the original was never touched.
        nombreNuevo?.let(logos::borrar)
        limpiar()
    }

    /** Olvida el estado de la sesión sin borrar nada. */
    fun limpiar() {
        nombreOriginal = null
        dibujoOriginal = null
        nombreNuevo = null
        dibujoNuevo = null
        quitado = false
    }
}
