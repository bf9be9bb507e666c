package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CapaCodec
import dev.lanrorel.livestudio.core.CapaDeFabrica
import dev.lanrorel.livestudio.core.CapaEntreOrientaciones
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.Orientacion

/**
 * La capa guardada en las preferencias. La clave se arma con la liga, con la [escena] si la hay y
 * con la [orientacion] si la hay, así que cada combinación tiene su propia capa.
 *
 * Sin escena la clave lleva solo la liga; sin orientación no se reflejan ni se unen las demás
 * orientaciones. Una capa con orientación que todavía no se guardó lee la de la clave sin
 * orientación, si existe.
 */
class CapaGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
    private val escena: Escena? = null,
    private val liga: String? = null,
    private val orientacion: Orientacion? = null
) {
    /** La capa guardada, o [CapaDeFabrica.ELEMENTOS] si todavía no se guardó ninguna. Siempre con un marcador. */
    fun leer(): List<ElementoDeLaCapa> {
        // Falls back in order: this key, then the key without orientation (only when an
        // orientation is set), then the factory layer. Reading never writes.
        val guardado = textoGuardado() ?: textoDeLaVarianteAnterior() ?: return CapaDeFabrica.ELEMENTOS
        val elementos = CapaCodec.decode(guardado)
        // Un texto no vacío que no decodificó nada no se entiende: se vuelve a la de fábrica antes
        // que mostrar la capa en blanco. Un texto vacío es una capa vaciada, y eso se respeta.
        val capa = if (elementos.isEmpty() && guardado.isNotBlank()) CapaDeFabrica.ELEMENTOS else elementos
        return capa.conElMarcador()
    }

    /** Si la capa no trae ningún [Marcador], se le suman al final los de fábrica. */
    private fun List<ElementoDeLaCapa>.conElMarcador(): List<ElementoDeLaCapa> {
        // An emptied layer (stored as an empty text) still comes back with the factory markers
        // appended.
        if (any { it is Marcador }) return this
        return this + CapaDeFabrica.ELEMENTOS.filterIsInstance<Marcador>()
    }

    fun guardar(elementos: List<ElementoDeLaCapa>) {
        // apply() updates the in-memory values at once, so a leer() right after, as in
        // guardarEnLasDosVariantes, already sees this write.
        prefs.edit().putString(clave(), CapaCodec.encode(elementos)).apply()
    }

    /**
     * Guarda lo editado y lo refleja con [CapaEntreOrientaciones.reflejar] en la capa de cada una
     * de las demás orientaciones. Sin orientación guarda solo esta.
     */
    fun guardarEnLasDosVariantes(elementos: List<ElementoDeLaCapa>) {
        guardar(elementos)
        val propia = orientacion ?: return
        Orientacion.entries
            .filter { it != propia }
            .forEach { otra ->
                val variante = CapaGuardada(prefs, contexto, escena, liga, otra)
                // variante.leer() supplies the other orientation's current layer, or its fallback,
                // as the base that reflejar adjusts.
                variante.guardar(CapaEntreOrientaciones.reflejar(elementos, variante.leer()))
            }
    }

    /**
     * Lo que se edita al abrir esta orientación: su capa unida con las de las demás orientaciones.
     * Si la unión cambió algo, se guarda.
     */
    fun abrirParaEditar(): List<ElementoDeLaCapa> {
        // Materializing first means this orientation's key always holds a layer before the merge
        // is compared against it.
        val actual = materializarLaDeFabrica()
        val propia = orientacion ?: return actual
        val otras = Orientacion.entries
            .filter { it != propia }
            .map { CapaGuardada(prefs, contexto, escena, liga, it).leer() }
        // Writes only when the merge changed something, so opening an already matching layer does
        // not rewrite it.
        return CapaEntreOrientaciones.unir(actual, otras)
            .also { igualada -> if (igualada != actual) guardar(igualada) }
    }

    /** Si hay algo guardado bajo la clave de esta capa. */
    fun tieneCapa(): Boolean = prefs.contains(clave())

    /**
     * Deja la capa escrita si todavía no lo estaba: si no hay nada guardado, ni en la clave sin
     * orientación, guarda y devuelve la de fábrica. Si no, la lee.
     */
    fun materializarLaDeFabrica(): List<ElementoDeLaCapa> {
        // A layer stored without orientation counts as existing. Writing the factory layer under
        // this key would shadow it, because textoGuardado is read first.
        if (tieneCapa() || textoDeLaVarianteAnterior() != null) return leer()
        val defecto = CapaDeFabrica.ELEMENTOS
        guardar(defecto)
        return defecto
    }

    /** El texto que hay en la clave de esta capa, o nulo si no hay o no se pudo leer. */
    private fun textoGuardado(): String? = runCatching { prefs.getString(clave(), null) }.getOrNull()

    /**
     * El texto guardado bajo la clave sin orientación, o nulo si no hay o no se pudo leer. Solo se
     * mira cuando esta capa tiene orientación.
     */
    private fun textoDeLaVarianteAnterior(): String? {
        orientacion ?: return null
        return runCatching { prefs.getString(claveSinOrientacion(), null) }.getOrNull()
    }

    private fun clave(): String {
        val base = claveSinOrientacion()
        val propia = orientacion ?: return base
        // The key is "<capa_key>-<liga>[-<escena>]-<orientation name>".
        return "$base-${propia.name}"
    }

    private fun claveSinOrientacion(): String {
        val base = contexto.getString(R.string.capa_key)
        // A null liga and a blank liga share the same key.
        val deLaLiga = liga?.takeIf { it.isNotBlank() } ?: LIGA_POR_DEFECTO
        // Sin escena, la clave lleva solo la liga.
        val deLaEscena = escena ?: return "$base-$deLaLiga"
        return "$base-$deLaLiga-${deLaEscena.name}"
    }

    companion object {
        /** La liga que se usa en la clave cuando no hay nombre o está en blanco. */
        const val LIGA_POR_DEFECTO = "sin-liga"
    }
}
