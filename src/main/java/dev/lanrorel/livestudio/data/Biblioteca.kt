package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.DestinosCodec
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.TipoDestino

/**
 * Las ligas, los destinos, el partido y los destinos recordados, guardados en [guardado].
 * Al leer, migra primero lo que haya quedado en las claves viejas.
 */
class Biblioteca(
    private val guardado: GuardadoDeClaves,
    private val generadorDeId: GeneradorDeId = GeneradorDeId.aleatorio,
    /** De dónde leer los destinos viejos cuando hace falta migrarlos. */
    private val claveDestinosViejos: String = CLAVE_DESTINOS_VIEJOS,
) {

    fun ligas(): List<Liga> {
        migrarSiHaceFalta()
        // If the new key was never written, the ligas from before the redesign are still read.
        // This happens when the migration found nothing to copy.
        return BibliotecaCodec.decodeLigas(
            guardado.leer(CLAVE_LIGAS) ?: guardado.leer(CLAVE_LIGAS_VIEJAS) ?: ""
        )
    }

    fun liga(id: String): Liga? = ligas().find { it.id == id }

    fun guardarLiga(liga: Liga) {
        // This goes through ligas(), so saving can also trigger the pending migrations.
        val actuales = ligas()
        val indice = actuales.indexOfFirst { it.id == liga.id }
        // A liga with a known id is replaced in its position, keeping the order. An unknown id is
        // appended at the end.
        val nuevas = if (indice < 0) {
            actuales + liga
        } else {
            actuales.toMutableList().also { it[indice] = liga }
        }
        guardarLigas(nuevas)
    }

    fun guardarLigas(ligas: List<Liga>) {
        // Every liga passes through conElDeporteDeSuLiga before being stored, including those
        // copied by the migration.
        guardado.escribir(CLAVE_LIGAS, BibliotecaCodec.encodeLigas(ligas.map { it.conElDeporteDeSuLiga() }))
    }

    fun destinos(): List<DestinoDeBiblioteca> {
        migrarSiHaceFalta()
        return BibliotecaCodec.decodeDestinos(guardado.leer(CLAVE_DESTINOS) ?: "")
    }

    fun guardarDestinos(destinos: List<DestinoDeBiblioteca>) {
        guardado.escribir(CLAVE_DESTINOS, BibliotecaCodec.encodeDestinos(destinos))
    }

    fun partido(): Partido? = BibliotecaCodec.decodePartido(guardado.leer(CLAVE_PARTIDO) ?: "")

    fun guardarPartido(partido: Partido) {
        guardado.escribir(CLAVE_PARTIDO, BibliotecaCodec.encodePartido(partido))
    }

    fun borrarPartido() {
        guardado.borrar(CLAVE_PARTIDO)
    }

    /** Qué había en la ficha de la vez pasada, para no rearmarla. */
    fun destinosRecordados(): DestinosRecordados =
        BibliotecaCodec.decodeDestinosRecordados(guardado.leer(CLAVE_DESTINOS_RECORDADOS) ?: "")

    fun guardarDestinosRecordados(recordados: DestinosRecordados) {
        guardado.escribir(CLAVE_DESTINOS_RECORDADOS, BibliotecaCodec.encodeDestinosRecordados(recordados))
    }

    fun nuevaLiga(
        nombre: String,
        colorBase: Int,
        estiloMarcador: EstiloMarcador = EstiloMarcador.BARRA,
        deporte: Deporte = Deporte.porDefecto,
    ): Liga {
        return Liga(
            id = generadorDeId.nuevo(),
            nombre = nombre,
            colorBase = colorBase,
            deporte = deporte,
            estiloMarcador = estiloMarcador,
            // Están todas las escenas, pero solo la de en vivo nace prendida.
            escenas = Escena.entries.map { EscenaDeLiga(it, activa = it == Escena.EN_VIVO) },
        )
    }

    /** Crea un equipo nuevo con el color de la paleta que le toca según cuántos hay ya. */
    fun nuevoEquipoPorOrden(
        nombre: String,
        yaHay: List<Equipo>,
        logo: String? = null,
        deporte: Deporte = Deporte.porDefecto,
    ): Equipo {
        // The slot comes from the number of teams that already exist. With 3 teams, the new one
        // gets the slot for 3.
        val color = PaletaDeEquipos.colorPara(yaHay.size)
        return Equipo(
            id = generadorDeId.nuevo(),
            nombre = nombre,
            nombreCorto = nombre,
            colorPrincipal = color,
            colorSecundario = PaletaDeEquipos.colorDeTexto(color),
            logo = logo,
            deporte = deporte,
            colorIndex = PaletaDeEquipos.indicePara(yaHay.size),
        )
    }

    fun nuevoDestino(nombre: String, destino: Destino): DestinoDeBiblioteca =
        DestinoDeBiblioteca(id = generadorDeId.nuevo(), nombre = nombre, destino = destino)

    /**
     * Corre las migraciones que todavía no se hicieron, cada una anotada aparte.
     * Devuelve si corrió alguna.
     */
    fun migrarSiHaceFalta(): Boolean {
        var corrio = false
        // Los destinos, una sola vez.
        if (guardado.leer(CLAVE_MIGRACION) == null) {
            migrarLosDestinosViejos()
            // The mark is written even when nothing was copied, so this migration never runs
            // again, even if old destinos appear later.
            guardado.escribir(CLAVE_MIGRACION, "1")
            corrio = true
        }
        // Y las ligas, aparte, a la clave nueva.
        if (guardado.leer(CLAVE_MIGRACION_REDISENO) == null) {
            migrarLasLigasAlRediseno()
            guardado.escribir(CLAVE_MIGRACION_REDISENO, "1")
            corrio = true
        }
        return corrio
    }

    /**
     * Pasa los destinos de la clave vieja a la biblioteca, con un nombre provisional,
     * solo si la biblioteca todavía no tiene destinos.
     */
    private fun migrarLosDestinosViejos() {
        val viejos = guardado.leer(claveDestinosViejos)
        val yaHay = BibliotecaCodec.decodeDestinos(guardado.leer(CLAVE_DESTINOS) ?: "")
        // Old destinos are merged only into an empty library. If the library already has destinos,
        // the old ones are dropped for good, because the mark is written anyway.
        if (viejos.isNullOrEmpty() || yaHay.isNotEmpty()) return

        val migrados = DestinosCodec.decode(viejos).destinos.map { destino ->
            DestinoDeBiblioteca(
                id = generadorDeId.nuevo(),
                nombre = nombreProvisional(destino),
                destino = destino,
            )
        }
        // If the old value decodes to no destinos, nothing is written, and the library key stays
        // absent.
        if (migrados.isNotEmpty()) guardarDestinos(migrados)
    }

    private fun migrarLasLigasAlRediseno() {
        // Ligas already under the new key are never overwritten by the old ones.
        if (guardado.leer(CLAVE_LIGAS) != null) return
        val viejas = guardado.leer(CLAVE_LIGAS_VIEJAS) ?: ""
        val ligas = BibliotecaCodec.decodeLigas(viejas)
        if (ligas.isNotEmpty()) guardarLigas(ligas)
    }

    companion object {
        private const val CLAVE_LIGAS = "biblioteca_ligas_v2"
        private const val CLAVE_DESTINOS = "biblioteca_destinos"
        private const val CLAVE_PARTIDO = "biblioteca_partido"

        /** La clave de los destinos de antes de la biblioteca. */
        const val CLAVE_DESTINOS_VIEJOS = "destinos"

        /** Las ligas antes del rediseño. */
        private const val CLAVE_LIGAS_VIEJAS = "biblioteca_ligas"

        private const val CLAVE_MIGRACION = "biblioteca_migracion_destinos"

        private const val CLAVE_MIGRACION_REDISENO = "biblioteca_migracion_rediseno"

        private const val CLAVE_DESTINOS_RECORDADOS = "biblioteca_destinos_recordados"

        /**
         * El nombre que se le pone a un destino migrado: el de la plataforma, o el host
         * para un destino a mano.
         */
        internal fun nombreProvisional(destino: Destino): String = when (destino.tipo) {
            // If the platform or the manual data are missing, the name stays empty.
            TipoDestino.EMITIR -> destino.plataforma?.nombreVisible ?: ""
            TipoDestino.A_MANO -> destino.aMano?.host ?: ""
            // La grabación queda sin nombre.
            TipoDestino.GRABAR -> ""
        }
    }
}
