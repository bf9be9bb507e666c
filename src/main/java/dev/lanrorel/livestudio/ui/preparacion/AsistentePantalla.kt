package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.preparacion.pasos.deporte.PasoDeporte
import dev.lanrorel.livestudio.ui.preparacion.pasos.destinos.PasoDestinos
import dev.lanrorel.livestudio.ui.preparacion.pasos.partido.PasoPartido
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Opacidad

/**
 * La pantalla del asistente de preparación: los tres pasos, la barra de progreso y las
 * hojas para elegir equipo o liga. `Box` de raíz para que las hojas y el velo se pinten por
 * encima del resto.
 *
 * En el último paso el pie con el botón "Ir al estudio" va al final del contenido
 * desplazable con el teclado cerrado, y fuera de él, siempre a la vista, con el teclado
 * abierto.
 */
@Composable
fun AsistentePantalla(
    modelo: ModeloAsistente,
    acciones: AccionesDelAsistente = AccionesDelAsistente(),
) {
    // El teclado cuenta como abierto cuando el inset del IME tiene altura.
    val tecladoAbierto = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // The bottom inset of `safeDrawing` includes the IME, so this padding grows when the keyboard
    // opens. That shrinks everything inside, which is what keeps the pinned footer visible. The
    // top and sides get no inset padding here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            // Solo el inset inferior de `safeDrawing`.
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = LsSize.screen,
                    top = Espacio.enorme,
                    end = LsSize.screen,
                    bottom = Espacio.xxl,
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            EncabezadoDelAsistente(
                titulo = modelo.titulo,
                contador = stringResource(
                    R.string.step_counter,
                    modelo.indice + 1,
                    modelo.total,
                ),
                alVolver = acciones.alVolver,
            )
            BarraDePasos(indice = modelo.indice, total = modelo.total)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                when (modelo.paso) {
                    PasoDelAsistente.DEPORTE -> PasoDeporte(modelo.deporte, acciones)
                    PasoDelAsistente.PARTIDO -> PasoPartido(modelo.partido, acciones)
                    PasoDelAsistente.DESTINOS -> {
                        PasoDestinos(modelo.destinos, acciones)
                        // Con el teclado cerrado el pie va al final del contenido desplazable.
                        if (!tecladoAbierto) {
                            // With the keyboard closed, the footer scrolls with the content
                            // instead of taking up fixed space below it.
                            AccionDelPasoDeDestinos(modelo, acciones)
                        }
                    }
                }
            }
            // El último paso lleva su propio pie (`AccionDelPasoDeDestinos`); el resto usa el
            // botón de siguiente, fuera del contenido desplazable.
            if (modelo.paso != PasoDelAsistente.DESTINOS) {
                BotonDeLaPantallaDelAsistente(
                    texto = stringResource(R.string.action_next),
                    habilitado = modelo.puedeContinuar,
                    alTocar = acciones.alContinuar,
                )
            }
            // Con el teclado abierto el pie queda fuera del contenido desplazable, a la vista.
            if (modelo.paso == PasoDelAsistente.DESTINOS && tecladoAbierto) {
                // Exactly one of the two footer placements renders on the destinations step. With
                // the keyboard open, the footer sits outside the scrolling column, so the bottom
                // inset padding keeps it above the keyboard.
                AccionDelPasoDeDestinos(modelo, acciones)
            }
        }
        // The sheets come after the `Column` in the `Box`, so they draw on top of it. Each sheet
        // draws its own veil first, so the sheet sits above the veil.
        val hojaEquipos = modelo.hojaDeEquipos
        if (hojaEquipos != null) {
            VeloDeLaHoja(acciones.alCerrarHoja)
            Column(modifier = Modifier.align(Alignment.BottomCenter)) {
                HojaDelAsistente {
                    hojaEquipos.equipos.forEach { equipo ->
                        // The label's string depends on `lado`, with the team name as its
                        // argument.
                        val etiqueta = stringResource(nombreDeElegirParaElLado(hojaEquipos.lado), equipo.nombre)
                        FilaDeLaHojaConEscudo(
                            nombre = equipo.nombre,
                            accesible = etiqueta,
                            elegida = equipo.id == hojaEquipos.elegidoId,
                            color = equipo.colorPrincipal,
                            logo = equipo.logo,
                            alTocar = remember(acciones, equipo) { { acciones.alElegirEquipo(equipo.id) } },
                        )
                    }
                    if (hojaEquipos.puedeCrearEquipo) {
                        FilaDeCrearDeLaHoja(
                            texto = stringResource(R.string.elegir_equipo_crear),
                            alTocar = acciones.alCrearEquipo,
                        )
                    }
                    // The option to create a league only appears together with its notice title
                    // and body, and only when `puedeCrearLiga` is set.
                    if (hojaEquipos.puedeCrearLiga) {
                        Text(
                            text = stringResource(R.string.equipo_liga_aviso_titulo),
                            modifier = Modifier.fillMaxWidth().padding(top = Espacio.sm),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Text(
                            text = stringResource(R.string.equipo_liga_aviso_cuerpo),
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        FilaDeCrearDeLaHoja(
                            texto = stringResource(R.string.elegir_liga_crear),
                            alTocar = acciones.alCrearLiga,
                        )
                    }
                }
            }
        }
        val hojaLigas = modelo.hojaDeLigas
        if (hojaLigas != null) {
            VeloDeLaHoja(acciones.alCerrarHoja)
            Column(modifier = Modifier.align(Alignment.BottomCenter)) {
                HojaDelAsistente {
                    hojaLigas.ligas.forEach { liga ->
                        FilaDeLaHojaSimple(
                            nombre = liga.nombre,
                            accesible = liga.nombreAccesible,
                            elegida = liga.id == hojaLigas.ligaElegidaId,
                            alTocar = remember(acciones, liga) { { acciones.alElegirLiga(liga.id) } },
                        )
                    }
                    // Unlike the team sheet, this one always offers the create-league row, even
                    // when the list is empty.
                    FilaDeCrearDeLaHoja(
                        texto = stringResource(R.string.elegir_liga_crear),
                        alTocar = acciones.alCrearLiga,
                    )
                }
            }
        }
    }
}

/**
 * El pie del paso de destinos: el botón para ir al estudio, con el texto según se esté
 * preparando o no, y el motivo por el que no se puede continuar, si lo hay.
 */
@Composable
private fun AccionDelPasoDeDestinos(modelo: ModeloAsistente, acciones: AccionesDelAsistente) {
    // While preparing, the button text switches to the preparing string. The enabled state still
    // comes only from `puedeContinuar`.
    val etiqueta = stringResource(
        if (modelo.preparando) R.string.destinos_preparando else R.string.destinos_ir_al_estudio,
    )
    PieDelPasoDeDestinos(
        texto = etiqueta,
        habilitado = modelo.puedeContinuar,
        motivo = motivoParaNoIrAlEstudio(modelo),
        preparando = modelo.preparando,
        alTocar = acciones.alContinuar,
    )
}

/**
 * La explicación de por qué el botón está deshabilitado. No aparece mientras se está
 * preparando y desaparece en cuanto se puede continuar.
 */
@Composable
private fun motivoParaNoIrAlEstudio(modelo: ModeloAsistente): String? {
    // Sin motivo si se puede continuar o ya se está preparando.
    if (modelo.puedeContinuar || modelo.preparando) return null
    // A null `motivoDeLaEspera` shows no reason, even when the button is disabled.
    return when (modelo.destinos.motivoDeLaEspera) {
        MotivoDelPaso.SIN_SALIDAS -> stringResource(R.string.destinos_motivo_sin_salidas)
        MotivoDelPaso.DIRECCION_INVALIDA -> stringResource(R.string.destinos_motivo_direccion)
        null -> null
    }
}

/**
 * El fondo oscurecido detrás de una hoja modal; un toque fuera la cierra.
 */
@Composable
private fun VeloDeLaHoja(alCerrar: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { alCerrar() },
            ),
    )
}
