package dev.lanrorel.livestudio.ui

import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.Liga

/**
 * El [LigaDelPartido] de lo que sale AHORA al aire, resuelto desde la [Biblioteca].
 */
class LigaAlAire(private val biblioteca: Biblioteca) {

    /**
     * El último resultado junto a su clave. Si la clave no cambia se devuelve tal cual;
     * si cambia, se vuelve a buscar una sola vez.
     */
    private var ultimo: Pair<Clave, LigaDelPartido>? = null

    fun resolver(local: String, visitante: String, ligaId: String? = null): LigaDelPartido {
        // A blank league id becomes null, so "" and null share a key.
        val clave = Clave(ligaId?.takeIf(String::isNotBlank), local, visitante)
        // Only one result is remembered; library changes are not seen while the key stays the
        // same.
        ultimo?.let { (ultimaClave, partido) -> if (ultimaClave == clave) return partido }
        return buscar(clave.ligaId, local, visitante).also { ultimo = clave to it }
    }

    private fun buscar(ligaId: String?, local: String, visitante: String): LigaDelPartido {
        // La liga elegida para el partido manda si tiene a alguno de los dos equipos;
        // si no, se busca por los nombres de los equipos.
        ligaId?.let(biblioteca::liga)?.takeIf { it.tieneA(local) || it.tieneA(visitante) }?.let {
            return de(it, local, visitante)
        }
        val ligas = biblioteca.ligas()
        if (ligas.isEmpty()) return LigaDelPartido.NADA
        // A league with both teams wins over one with just one; ties go to list order.
        val liga = ligas.firstOrNull { it.tieneA(local) && it.tieneA(visitante) }
            ?: ligas.firstOrNull { it.tieneA(local) || it.tieneA(visitante) }
            ?: return LigaDelPartido.NADA
        return de(liga, local, visitante)
    }

    fun liga(id: String?): Liga? = id?.takeIf(String::isNotBlank)?.let(biblioteca::liga)

    private fun de(liga: Liga, local: String, visitante: String) = LigaDelPartido(
        liga = liga,
        local = liga.equipo(local),
        visitante = liga.equipo(visitante),
    )

    /**
     * A blank name never matches, even a team with a blank name.
     */
    private fun Liga.tieneA(nombre: String) = nombre.isNotBlank() && equipos.any { it.nombre == nombre }

    private fun Liga.equipo(nombre: String): Equipo? =
        if (nombre.isBlank()) null else equipos.firstOrNull { it.nombre == nombre }

    private data class Clave(val ligaId: String?, val local: String, val visitante: String)
}
