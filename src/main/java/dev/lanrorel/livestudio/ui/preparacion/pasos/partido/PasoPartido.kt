/*
 * Renders the match step of a setup assistant as a column: an optional league section, a card with
 * the home and away team rows split by a thin divider, and an optional notice under that card.
 * Everything it shows is read from ModeloDePartido, and every tap is handed to a callback in
 * AccionesDelAsistente, so the step keeps no state of its own beyond remembered click lambdas. The
 * notice text is picked by the kind of AvisoDelArmado and announced politely by screen readers
 * when it appears.
 */
package dev.lanrorel.livestudio.ui.preparacion.pasos.partido

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.preparacion.AccionesDelAsistente
import dev.lanrorel.livestudio.ui.preparacion.AvisoDelArmado
import dev.lanrorel.livestudio.ui.preparacion.LadoDelPartido
import dev.lanrorel.livestudio.ui.preparacion.MedidaDelAsistente
import dev.lanrorel.livestudio.ui.preparacion.ModeloDePartido
import dev.lanrorel.livestudio.ui.preparacion.OpcionDeEquipo
import dev.lanrorel.livestudio.ui.preparacion.FilaDeEquipo
import dev.lanrorel.livestudio.ui.preparacion.FilaDeLaLiga
import dev.lanrorel.livestudio.ui.preparacion.LineaFinaDelAsistente
import dev.lanrorel.livestudio.ui.preparacion.RotuloDeSeccion
import dev.lanrorel.livestudio.ui.preparacion.TarjetaDelPartido
import dev.lanrorel.livestudio.ui.preparacion.nombreDeElegirParaElLado
import dev.lanrorel.livestudio.ui.preparacion.nombreDeLado
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * Passed as the row color whenever that side has no team, since both colorPrincipal lookups go
 * through a null-safe call.
 */
private const val EQUIPO_SIN_COLOR = 0

/**
 * Stateless: the same modelo always yields the same tree, and the only way out is through
 * acciones.
 */
@Composable
fun PasoPartido(
    modelo: ModeloDePartido,
    acciones: AccionesDelAsistente,
    modificador: Modifier = Modifier,
) {
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xl),
        horizontalAlignment = Alignment.Start,
    ) {
        // The league section is left out entirely when hayLigas is false, so no heading or empty
        // row shows up.
        if (modelo.hayLigas) {
            // Read once into a local value, so the visible name and the spoken label come from the
            // same value within a single composition.
            val nombreDeLiga = modelo.nombreDeLiga
            Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                RotuloDeSeccion(stringResource(R.string.asistente_partido_seccion_liga))
                TarjetaDelPartido {
                    FilaDeLaLiga(
                        nombre = nombreDeLiga,
                        accesible = nombreDeLiga?.let {
                            // With a league name the label is the formatted elegir-liga text that
                            // includes it; with null the generic elegir_liga string is used
                            // instead.
                            stringResource(R.string.asistente_elegir_liga, it)
                        } ?: stringResource(R.string.elegir_liga),
                        alTocar = acciones.alAbrirHojaDeLigas,
                    )
                }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            RotuloDeSeccion(stringResource(R.string.asistente_partido_seccion_equipos))
            TarjetaDelPartido {
                // remember(acciones) keeps the same click lambda across recompositions while
                // acciones is unchanged, and builds a new one when a different acciones instance
                // arrives.
                FilaDeEquipo(
                    lado = LadoDelPartido.LOCAL,
                    nombre = modelo.local?.nombre,
                    accesible = nombreDeLaFila(LadoDelPartido.LOCAL, modelo.local),
                    color = modelo.local?.colorPrincipal ?: EQUIPO_SIN_COLOR,
                    logo = modelo.local?.logo,
                    alTocar = remember(acciones) {
                        { acciones.alAbrirHojaDeEquipos(LadoDelPartido.LOCAL) }
                    },
                )
                // The start inset is the sum escudoChico + Espacio.md + rellenoDeLaFila, so the
                // divider does not start at the card edge, while the end inset only equals the row
                // padding.
                LineaFinaDelAsistente(
                    modificador = Modifier.padding(
                        start = MedidaDelAsistente.escudoChico + Espacio.md +
                            MedidaDelAsistente.rellenoDeLaFila,
                        end = MedidaDelAsistente.rellenoDeLaFila,
                    ),
                )
                FilaDeEquipo(
                    lado = LadoDelPartido.VISITANTE,
                    nombre = modelo.visitante?.nombre,
                    accesible = nombreDeLaFila(LadoDelPartido.VISITANTE, modelo.visitante),
                    color = modelo.visitante?.colorPrincipal ?: EQUIPO_SIN_COLOR,
                    logo = modelo.visitante?.logo,
                    alTocar = remember(acciones) {
                        { acciones.alAbrirHojaDeEquipos(LadoDelPartido.VISITANTE) }
                    },
                )
            }
            // Aviso sobre el armado, junto a la tarjeta que describe.
            modelo.aviso?.let { aviso -> AvisoDelArmadoEnElPaso(aviso) }
        }
    }
}

/** Aviso sobre el armado, anunciado por el lector de pantalla al aparecer. */
@Composable
private fun AvisoDelArmadoEnElPaso(aviso: AvisoDelArmado) {
    // Intercambiados fills its format with both team names; EquipoDelOtroLado fills it with the
    // team and the localized name of the side, resolved from the resource id that nombreDeLado
    // returns.
    val texto = when (aviso) {
        is AvisoDelArmado.Intercambiados ->
            stringResource(R.string.armado_aviso_intercambiados, aviso.local, aviso.visitante)
        is AvisoDelArmado.EquipoDelOtroLado ->
            stringResource(
                R.string.armado_aviso_equipo_del_otro_lado,
                aviso.equipo,
                stringResource(nombreDeLado(aviso.lado)),
            )
    }
    Text(
        text = texto,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .fillMaxWidth()
            // `liveRegion` hace que el lector lea el aviso al aparecer.
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/** El texto de una fila de equipo: el de elegir para el lado, con el nombre del equipo o el de elegir equipo. */
@Composable
private fun nombreDeLaFila(lado: LadoDelPartido, equipo: OpcionDeEquipo?): String {
    // When equipo is null, the pick-team text takes the place of the name, so an empty home side
    // reads as the home-side format filled with that text.
    val nombre = equipo?.nombre ?: stringResource(R.string.action_pick_team)
    return stringResource(nombreDeElegirParaElLado(lado), nombre)
}
