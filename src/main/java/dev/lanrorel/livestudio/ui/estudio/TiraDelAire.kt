/*
 * Draws the studio's on-air strip and the panel of live session data. TiraDelAire picks the chip
 * label, the accessibility description and the dot colour from the Aire it receives and from
 * LocalEstadoDelAire. Replay and preparation take precedence over the provided state. It then lays
 * out up to two buttons, each built by BotonDeLaTira. DatosDelDirecto reads a SaludDeLaEmision,
 * shows each measured value through DatoDelPanel, and adds a note line for data the session still
 * lacks.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.estudio.Aire
import dev.lanrorel.livestudio.estudio.EstadoDelAire
import dev.lanrorel.livestudio.streaming.DatoDelDirecto
import dev.lanrorel.livestudio.streaming.SaludDeLaEmision
import dev.lanrorel.livestudio.streaming.TextoDelDirecto
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import dev.lanrorel.livestudio.ui.theme.tipo

/**
 * Qué estado del aire pinta el chip de la tira.
 *
 * Por defecto, `EN_VIVO`.
 */
val LocalEstadoDelAire = compositionLocalOf { EstadoDelAire.EN_VIVO }

/**
 * Tira del aire: un chip con el estado del aire (y el tiempo de la repetición, si la hay) y
 * los botones para volver al vivo y abrir la repetición.
 */
@Composable
fun TiraDelAire(
    aire: Aire,
    alAbrirLaRepeticion: () -> Unit,
    alVolverAlVivo: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Non-null only for Aire.EnRepeticion. It supplies transcurridoMs for the timer, and it also
    // gates the back-to-live button and the dot colour.
    val enRepeticion = aire as? Aire.EnRepeticion
    val preparando = aire is Aire.Preparando
    // Read from the nearest provider, or EN_VIVO if none is provided. Any value other than
    // EN_VIVO, CONECTANDO and RECONECTANDO falls through to the recording strings in the else
    // branches below.
    val estado = LocalEstadoDelAire.current

    // La repetición y la preparación mandan sobre el estado provisto por LocalEstadoDelAire.
    val rotulo = stringResource(
        when {
            // Branch order sets precedence: replay first, then preparing, and only then the
            // provided state.
            enRepeticion != null -> R.string.aire_repeticion
            preparando -> R.string.aire_preparando
            estado == EstadoDelAire.EN_VIVO -> R.string.aire_en_vivo
            estado == EstadoDelAire.CONECTANDO -> R.string.emision_conectando
            estado == EstadoDelAire.RECONECTANDO -> R.string.emision_reconectando
            else -> R.string.emision_grabando
        },
    )
    // Integer division truncates to whole seconds before formatting, so 65_999 ms becomes 65 s and
    // 999 ms becomes 0 s.
    val tiempo = enRepeticion?.let {
        GestoDelTiempo.texto((it.transcurridoMs / 1_000).toInt())
    }
    // Mirrors the branch order of rotulo but tests tiempo instead of enRepeticion. The two are
    // equivalent, because tiempo is non-null exactly when enRepeticion is.
    val descripcion = when {
        tiempo != null -> stringResource(R.string.cd_aire_en_repeticion, tiempo)
        preparando -> stringResource(R.string.cd_aire_preparando)
        // The live case reuses the visible label text rather than a separate cd_ resource.
        estado == EstadoDelAire.EN_VIVO -> stringResource(R.string.aire_en_vivo)
        estado == EstadoDelAire.CONECTANDO -> stringResource(R.string.cd_emision_conectando)
        estado == EstadoDelAire.RECONECTANDO -> stringResource(R.string.cd_emision_reconectando)
        else -> stringResource(R.string.cd_emision_grabando)
    }
    // El punto va en `ok` solo con el directo andando; todo lo demás, en `warn`.
    val colorDelPunto = if (enRepeticion == null && !preparando &&
        estado == EstadoDelAire.EN_VIVO
    ) {
        // Reached only when there is no replay, no preparation and the state is EN_VIVO. Every
        // other combination falls to warn.
        MaterialTheme.extra.ok
    } else {
        MaterialTheme.extra.warn
    }

    // The outer row fills the width at a fixed strip height. The chip sits at the start and the
    // buttons are pushed to the end.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .padding(bottom = Espacio.sm)
            .height(LsSize.tiraDelAire),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // El chip del aire: punto, rótulo y, en repetición, el tiempo transcurrido.
        Row(
            modifier = Modifier
                .height(LsSize.chipDelAire)
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    fondo = Cromo.accion,
                    borde = MaterialTheme.colorScheme.outlineVariant,
                    grosor = Trazo.fino,
                )
                .semantics(mergeDescendants = true) { contentDescription = descripcion }
                .padding(horizontal = Espacio.rellenoDelAire),
            horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDelAire),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A round dot whose colour alone carries the ok/warn signal. The spoken description
            // comes from the merged semantics on the chip.
            Box(
                Modifier
                    .size(LsSize.puntoDelAire)
                    .background(color = colorDelPunto, shape = formaRedonda),
            )
            Text(
                rotulo,
                style = MaterialTheme.tipo.aireDelChip,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
            )
            // Shown only in replay, since tiempo is null otherwise.
            tiempo?.let {
                Text(
                    it,
                    style = MaterialTheme.tipo.cifraDelAire,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
        // weight(1f) takes all the leftover width, which is what pushes the buttons to the
        // trailing edge.
        Spacer(Modifier.weight(1f))
        // In replay both buttons appear, while preparing only this one appears, and otherwise only
        // the replay button appears. The same string serves as spoken name and visible text.
        if (enRepeticion != null || preparando) {
            val volverAlVivo = stringResource(R.string.aire_volver_al_vivo)
            BotonDeLaTira(
                nombre = volverAlVivo,
                texto = volverAlVivo,
                alTocar = alVolverAlVivo,
                fondo = MaterialTheme.colorScheme.primary,
                colorDelTexto = MaterialTheme.colorScheme.onPrimary,
                colorDelBorde = null,
            )
        }
        // Hidden while preparing, so the user cannot open the replay before the air is ready.
        if (!preparando) {
            BotonDeLaTira(
                nombre = stringResource(R.string.cd_repeticion_abrir),
                texto = stringResource(R.string.repeticion_titulo),
                alTocar = alAbrirLaRepeticion,
                fondo = Color.Transparent,
                colorDelTexto = MaterialTheme.colorScheme.onSurface,
                colorDelBorde = MaterialTheme.colorScheme.outlineVariant,
                conIcono = true,
            )
        }
    }
}

/**
 * Datos en vivo de la sesión: tiempo al aire y, si ya se midió, el bitrate; debajo, una nota
 * con lo que la sesión todavía no midió.
 */
@Composable
fun DatosDelDirecto(
    salud: SaludDeLaEmision,
    modificador: Modifier = Modifier,
) {
    // Se resuelve aquí: dentro de `mapNotNull` no se puede llamar a un composable.
    val faltaBitrate = stringResource(R.string.pulido_dato_bitrate_esperando)

    // Panels on top, an optional note below. Both start-aligned.
    Column(
        modifier = modificador,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // FlowRow wraps panels onto a new line when the width runs out, instead of clipping them.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Time on air is always shown, even before any other measure exists.
            DatoDelPanel(
                rotulo = stringResource(R.string.pulido_dato_tiempo),
                valor = TextoDelDirecto.tiempo(salud.segundosAlAire),
            )
            // El bitrate solo se muestra cuando ya hay una medida.
            val bitrateBps = salud.bitrateBps
            // The local copy lets the null check smart-cast to a non-null value for the call
            // below. Without a measure, no bitrate panel is drawn at all, rather than a
            // placeholder.
            if (bitrateBps != null) {
                DatoDelPanel(
                    rotulo = stringResource(R.string.pulido_dato_bitrate),
                    valor = TextoDelDirecto.bitrate(bitrateBps),
                )
            }
        }
        // Lo que falta se nombra en una línea aparte, debajo de los paneles.
        val faltantes = salud.faltantes.mapNotNull {
            // Used as an expression with no else, so a new DatoDelDirecto entry will not compile
            // until it gets a branch here. Null results are dropped by mapNotNull.
            when (it) {
                // Each BITRATE entry in faltantes yields one note, so a duplicate entry would
                // repeat the text.
                DatoDelDirecto.BITRATE -> faltaBitrate
                // FPS y TIEMPO no llevan nota.
                DatoDelDirecto.FPS -> null
                DatoDelDirecto.TIEMPO -> null
            }
        }
        // With an empty list, nothing is drawn, so no top padding is added either. For example,
        // faltantes [BITRATE, FPS] maps to a single note, and the joined text is just that note
        // with no separator.
        if (faltantes.isNotEmpty()) {
            Text(
                text = faltantes.joinToString(" · "),
                modifier = Modifier.padding(top = Espacio.xs),
                style = MaterialTheme.tipo.aireDelChip,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Un dato en su panel: el rótulo en mayúsculas y el valor al lado. */
@Composable
private fun DatoDelPanel(
    rotulo: String,
    valor: String,
) {
    // Merged semantics announce the pair as "rotulo valor" using the original casing of rotulo,
    // not the uppercased text that is shown.
    Row(
        modifier = Modifier
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = Cromo.accion,
                borde = MaterialTheme.colorScheme.outlineVariant,
                grosor = Trazo.fino,
            )
            .semantics(mergeDescendants = true) { contentDescription = "$rotulo $valor" }
            .padding(horizontal = Espacio.sm, vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Kotlin's uppercase() is locale-invariant, so the visible label does not change with the
        // device language's casing rules.
        Text(
            text = rotulo.uppercase(),
            style = MaterialTheme.tipo.etiquetaEnMayusculas,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        Text(
            valor,
            style = MaterialTheme.tipo.numeroTablero,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
    }
}

/** Botón de la tira: texto con cromo propio y, si se pide, el icono de la repetición. */
@Composable
private fun BotonDeLaTira(
    nombre: String,
    texto: String,
    alTocar: () -> Unit,
    fondo: Color,
    colorDelTexto: Color,
    colorDelBorde: Color?,
    conIcono: Boolean = false,
) {
    // minimumInteractiveComponentSize comes first, so the touch target is padded to the Material
    // minimum even when the chip height is smaller.
    Row(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .height(LsSize.chipDelAire)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = fondo,
                borde = colorDelBorde,
                grosor = Trazo.fino,
            )
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                // Exposes the merged row as a single button to accessibility services. Nombre
                // replaces the visible text as its spoken name.
                role = Role.Button
                contentDescription = nombre
            }
            .padding(horizontal = Espacio.rellenoDelAire),
        horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDelBotonDelAire),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Forced to one line so the fixed-height chip never grows.
        Text(texto, style = MaterialTheme.tipo.botonDelAire, color = colorDelTexto, maxLines = 1)
        if (conIcono) {
            // A null description marks the icon as decorative. The button's nombre already
            // describes the action.
            Icon(
                imageVector = iconoDeRepeticion,
                contentDescription = null,
                modifier = Modifier.size(Icono.chicoDelAire),
                tint = colorDelTexto,
            )
        }
    }
}
