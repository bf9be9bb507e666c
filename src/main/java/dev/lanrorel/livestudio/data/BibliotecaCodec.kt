package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.DestinosCodec
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.FieldCodec
import dev.lanrorel.livestudio.core.OpcionesDeLosDestinosCodec
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

/**
 * Codifica y decodifica la biblioteca persistida. Formato `|` + escape
 * — **no** JSON.
 */
internal object BibliotecaCodec {
    private const val LIGA = "LIGA"
    private const val ESCENA = "ESCENA"
    private const val EQUIPO = "EQUIPO"
    private const val DESTINO = "DESTINO"
    private const val PARTIDO = "PARTIDO"
    private const val RECORDADOS = "DESTINOS_RECORDADOS"
    private const val LIGA_FIELDS = 7
    private const val ESCENA_FIELDS = 6
    private const val EQUIPO_FIELDS = 9
    // Formato anterior del equipo (sin `deporte` ni `colorIndex`), aceptado
    // al leer. Los equipos viejos entran con `colorIndex = -1`, y al cerrar
    // la liga se les asigna el índice de su orden en el segmento.
    private const val EQUIPO_FIELDS_VIEJO = 7
    private const val DESTINO_FIELDS = 4
    private const val PARTIDO_FIELDS = 7
    private const val RECORDADOS_FIELDS = 8
    // Mínimo de campos de los formatos anteriores de "lo recordado",
    // aceptados al leer (ver `decodeDestinosRecordados`).
    private const val RECORDADOS_FIELDS_VIEJOS = 3

    fun encodeLigas(ligas: List<Liga>): String =
        ligas.joinToString("\n") { liga ->
            buildList {
                add(
                    listOf(
                        LIGA,
                        FieldCodec.escape(liga.id),
                        FieldCodec.escape(liga.nombre),
                        liga.deporte.name,
                        liga.colorBase.toString(),
                        liga.estiloMarcador.name,
                        FieldCodec.escape(liga.destinosPorDefecto.joinToString(",")),
                    ).joinToString(SEP.toString()),
                )
                liga.escenas.forEach { escenaDeLiga ->
                    add(
                        listOf(
                            ESCENA,
                            escenaDeLiga.escena.name,
                            if (escenaDeLiga.activa) SI else NO,
                            FieldCodec.escape(escenaDeLiga.titulo.orEmpty()),
                            FieldCodec.escape(escenaDeLiga.detalle.orEmpty()),
                            FieldCodec.escape(escenaDeLiga.fondo.orEmpty()),
                        ).joinToString(SEP.toString()),
                    )
                }
                liga.equipos.forEach { equipo ->
                    add(
                        listOf(
                            EQUIPO,
                            FieldCodec.escape(equipo.id),
                            FieldCodec.escape(equipo.nombre),
                            FieldCodec.escape(equipo.nombreCorto),
                            equipo.colorPrincipal.toString(),
                            equipo.colorSecundario.toString(),
                            FieldCodec.escape(equipo.logo.orEmpty()),
                            equipo.deporte.name,
                            equipo.colorIndex.toString(),
                        ).joinToString(SEP.toString()),
                    )
                }
            }.joinToString(FIN.toString())
        }

    // Las escenas y equipos siguen a la cabecera de su liga. Una liga se
    // cierra justo cuando aparece la siguiente cabecera (o al terminar el
    // texto).
    fun decodeLigas(texto: String): List<Liga> {
        if (texto.isEmpty()) return emptyList()

        val ligas = mutableListOf<Liga>()
        // El cabecero de la liga en curso (si lo hay) + lo que cuelga de él.
        var cabecera: List<String>? = null
        val escenas = mutableListOf<EscenaDeLiga>()
        val equipos = mutableListOf<Equipo>()

        fun cerrarLiga() {
            val partes = cabecera ?: return
            val ligaDeporte = deporteDe(partes)
            ligas +=
                Liga(
                    id = FieldCodec.unescape(partes[1]),
                    nombre = FieldCodec.unescape(partes[2]),
                    colorBase = partes[4].toIntOrNull() ?: 0,
                    deporte = ligaDeporte,
                    estiloMarcador = EstiloMarcador.entries.find { it.name == partes[5] } ?: EstiloMarcador.BARRA,
                    escenas = escenas.toList(),
                    // `colorIndex == -1` son equipos de un formato ANTERIOR:
                    // se les asigna el índice de su orden en el segmento para
                    // que no nazcan todos del mismo color de la paleta.
                    equipos =
                        equipos.mapIndexed { i, equipo ->
                            if (equipo.colorIndex == SIN_COLOR_ASIGNADO) equipo.copy(colorIndex = PaletaDeEquipos.indicePara(i)) else equipo
                        },
                    destinosPorDefecto =
                        FieldCodec.unescape(partes[6])
                            .split(",")
                            .filter { it.isNotEmpty() },
                )
            escenas.clear()
            equipos.clear()
        }

        texto.split(FIN).forEach { linea ->
            if (linea.isEmpty()) return@forEach
            val partes = FieldCodec.split(linea)
            when (partes.firstOrNull()) {
                LIGA -> {
                    cerrarLiga()
                    cabecera = partes.takeIf { it.size == LIGA_FIELDS && it[1].isNotEmpty() }
                }
                ESCENA -> cabecera?.let { escenaDe(partes)?.let(escenas::add) }
                EQUIPO -> cabecera?.let { equipoDe(partes, deporteDe(it))?.let(equipos::add) }
            }
        }
        cerrarLiga()
        return ligas
    }

    // Un deporte desconocido cae al predeterminado.
    private fun deporteDe(cabecera: List<String>): Deporte = Deporte.entries.find { it.name == cabecera[3] } ?: Deporte.porDefecto

    private fun escenaDe(partes: List<String>): EscenaDeLiga? {
        if (partes.size != ESCENA_FIELDS) return null
        val escena = Escena.entries.find { it.name == partes[1] } ?: return null
        return EscenaDeLiga(
            escena = escena,
            activa = partes[2] == SI,
            titulo = FieldCodec.unescape(partes[3]).ifEmpty { null },
            detalle = FieldCodec.unescape(partes[4]).ifEmpty { null },
            fondo = FieldCodec.unescape(partes[5]).ifEmpty { null },
        )
    }

    private fun equipoDe(
        partes: List<String>,
        deporteDeLaLiga: Deporte,
    ): Equipo? {
        // Se aceptan dos formas del registro: la vieja, SIN `deporte` ni
        // `colorIndex`, y la actual. El deporte siempre se hereda de la
        // liga; el color de los viejos se asigna al cerrar la liga.
        val viejo = partes.size == EQUIPO_FIELDS_VIEJO
        if (!viejo && partes.size != EQUIPO_FIELDS) return null
        val id = FieldCodec.unescape(partes[1])
        if (id.isEmpty()) return null
        return Equipo(
            id = id,
            nombre = FieldCodec.unescape(partes[2]),
            nombreCorto = FieldCodec.unescape(partes[3]),
            colorPrincipal = partes[4].toIntOrNull() ?: 0,
            colorSecundario = partes[5].toIntOrNull() ?: 0,
            logo = FieldCodec.unescape(partes[6]).ifEmpty { null },
            deporte = deporteDeLaLiga,
            // Formatos viejos → -1 ("asignar al cerrar la liga", arriba).
            colorIndex = if (viejo) SIN_COLOR_ASIGNADO else partes[8].toIntOrNull() ?: SIN_COLOR_ASIGNADO,
        )
    }

    fun encodeDestinos(destinos: List<DestinoDeBiblioteca>): String =
        destinos.joinToString("\n") { guardado ->
            listOf(
                DESTINO,
                FieldCodec.escape(guardado.id),
                FieldCodec.escape(guardado.nombre),
                // Un solo destino, codificado con DestinosCodec (que trabaja
                // con listas).
                FieldCodec.escape(DestinosCodec.encode(listOf(guardado.destino), emptySet())),
            ).joinToString(SEP.toString())
        }

    fun decodeDestinos(texto: String): List<DestinoDeBiblioteca> {
        if (texto.isEmpty()) return emptyList()
        val destinos = mutableListOf<DestinoDeBiblioteca>()
        texto.split(FIN).forEach { linea ->
            if (linea.isEmpty()) return@forEach
            val partes = FieldCodec.split(linea)
            if (partes.size != DESTINO_FIELDS || partes[0] != DESTINO) return@forEach
            val id = FieldCodec.unescape(partes[1]).ifEmpty { return@forEach }
            // Si no se decodifica ningún destino, la línea se salta.
            val destino = DestinosCodec.decode(FieldCodec.unescape(partes[3])).destinos.firstOrNull() ?: return@forEach
            destinos +=
                DestinoDeBiblioteca(
                    id = id,
                    nombre = FieldCodec.unescape(partes[2]),
                    destino = destino,
                )
        }
        return destinos
    }

    fun encodePartido(partido: Partido): String =
        listOf(
            PARTIDO,
            partido.deporte.name,
            FieldCodec.escape(partido.ligaId.orEmpty()),
            FieldCodec.escape(partido.equipoLocalId),
            FieldCodec.escape(partido.equipoVisitanteId),
            partido.horaDeInicioMs?.toString().orEmpty(),
            partido.estado.name,
        ).joinToString(SEP.toString())

    fun decodePartido(texto: String): Partido? {
        if (texto.isEmpty()) return null
        val partes = FieldCodec.split(texto)
        if (partes.size != PARTIDO_FIELDS || partes[0] != PARTIDO) return null
        val local = FieldCodec.unescape(partes[3])
        val visitante = FieldCodec.unescape(partes[4])
        if (local.isEmpty() || visitante.isEmpty()) return null
        return Partido(
            equipoLocalId = local,
            equipoVisitanteId = visitante,
            deporte = Deporte.entries.find { it.name == partes[1] } ?: Deporte.porDefecto,
            ligaId = FieldCodec.unescape(partes[2]).ifEmpty { null },
            horaDeInicioMs = partes[5].ifEmpty { null }?.toLongOrNull(),
            // Un estado desconocido cae a PREPARADO.
            estado =
                EstadoDelPartido.entries.find { it.name == partes[6] }
                    ?: EstadoDelPartido.PREPARADO,
        )
    }

    fun encodeDestinosRecordados(recordados: DestinosRecordados): String =
        listOf(
            RECORDADOS,
            if (recordados.grabarEnElTelefono) SI else NO,
            FieldCodec.escape(recordados.ids.joinToString(",")),
            recordados.visibilidadDeYoutube.codigoApi,
            OpcionesDeLosDestinosCodec.encodeDestino(recordados.destinoDeFacebook),
            recordados.visibilidadDeFacebook.name,
            recordados.plataformasApagadas.joinToString(",") { it.name },
            if (recordados.servidorApagado) SI else NO,
        ).joinToString(SEP.toString())

    // Se aceptan registros de 3 a 8 campos: los formatos anteriores traen
    // menos campos, y cada campo que falta cae a su predeterminado.
    fun decodeDestinosRecordados(texto: String): DestinosRecordados {
        val porDefecto = DestinosRecordados()
        if (texto.isEmpty()) return porDefecto
        val partes = FieldCodec.split(texto)
        if (partes.size !in RECORDADOS_FIELDS_VIEJOS..RECORDADOS_FIELDS || partes[0] != RECORDADOS) return porDefecto
        // Cada elemento opcional cae a su predeterminado si no trae ese
        // campo: registros de versiones anteriores leen igual.
        return DestinosRecordados(
            ids =
                FieldCodec.unescape(partes[2]).split(",").filter { it.isNotEmpty() },
            grabarEnElTelefono = partes[1] != NO,
            visibilidadDeYoutube =
                partes.getOrNull(3)?.let(VisibilidadDeYoutube::porCodigo) ?: VisibilidadDeYoutube.PRIVADA,
            destinoDeFacebook = partes.getOrNull(4)?.let(OpcionesDeLosDestinosCodec::decodeDestino) ?: DestinoDeFacebook.Perfil,
            visibilidadDeFacebook = partes.getOrNull(5)?.let { nombre -> VisibilidadDeFacebook.entries.find { it.name == nombre } } ?: VisibilidadDeFacebook.PUBLICA,
            // Sin campo (versiones viejas) o nombre desconocido: nada apagado.
            plataformasApagadas =
                partes.getOrNull(6)
                    ?.split(",")
                    ?.mapNotNull { nombre -> Plataforma.entries.find { it.name == nombre } }
                    ?.toSet() ?: emptySet(),
            // Sin campo cae a false.
            servidorApagado = partes.getOrNull(7) == SI,
        )
    }

    private const val SEP = '|'
    private const val FIN = '\n'
    private const val SI = "1"
    private const val NO = "0"
    private const val IDS_SEP = ","

    /** Código interno de [Equipo.colorIndex] para "todavía sin color". */
    private const val SIN_COLOR_ASIGNADO = -1
}
