package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import kotlin.math.roundToInt

/**
 * **La pildorita de acciones** que aparece sobre el elemento **elegido**: una píldora de
 * cromo con SUS acciones —ajustes / adelante / duplicar (solo en carruseles) / quitar— junto
 * a su `caja` en el lienzo.
 *
 * `caja` viene en fracciones del lienzo; con [anchoPx] / [altoPx] se pasa a píxeles locales y se
 * coloca con `offset`. Prefiere colgar **debajo** del widget (a [Espacio.sm] de su borde inferior);
 * si no cabe, va **encima**; si tampoco, se mete dentro del borde inferior del widget, acotada
 * al lienzo.
 */
@Composable
fun BarraDelWidget(
    elegido: ElementoDeLaCapa,
    caja: LugarEnElCuadro,
    anchoPx: Float,
    altoPx: Float,
    alAjustes: () -> Unit,
    alAdelante: () -> Unit,
    alDuplicar: () -> Unit,
    alQuitar: () -> Unit,
) {
    val densidad = LocalDensity.current
    // Only a Carrusel gets the duplicate button; this flag drives both the width sum and the extra
    // button in the Row, so the measured width and the centering stay in step.
    val conDuplicar = elegido is Carrusel
    // Contenedores de 48dp con paddings xs (ajustes/adelante + [duplicar] + quitar).
    val anchoDeLaBarra = LsSize.touch * (if (conDuplicar) 4 else 3) + Espacio.xs * (if (conDuplicar) 5 else 4)
    // One touch target plus the xs padding above and below, matching the Row's padding.
    val altoDeLaBarra = LsSize.touch + Espacio.xs * 2
    // Width is n buttons plus n + 1 xs gaps: n - 1 spacedBy gaps and the padding on both sides.
    // With duplicate that is 4 buttons and 5 gaps.
    val anchoDeLaBarraPx = with(densidad) { anchoDeLaBarra.toPx() }
    val altoDeLaBarraPx = with(densidad) { altoDeLaBarra.toPx() }
    val margen = with(densidad) { Espacio.sm.toPx() }

    // Centrada sobre el centro horizontal del widget, acotada a los bordes del lienzo.
    val x = ((caja.x + caja.ancho / 2f) * anchoPx - anchoDeLaBarraPx / 2f)
        .coerceIn(0f, (anchoPx - anchoDeLaBarraPx).coerceAtLeast(0f))
    // Preferencia: debajo del widget; si no cabe, encima; si tampoco, acotada al lienzo.
    val abajoDeLaCaja = (caja.y + caja.alto) * altoPx
    // For caja.y = 0.5, caja.alto = 0.2 and altoPx = 1000, the widget's bottom edge sits at 700
    // px.
    val debajo = abajoDeLaCaja + margen
    // Widget top, minus the gap, minus the bar's own height.
    val encima = caja.y * altoPx - margen - altoDeLaBarraPx
    // Order matters: below wins whenever the bar's bottom stays inside the canvas, above only when
    // its top stays at or past 0, and the fallback overlaps the widget's lower edge.
    // coerceAtLeast(0f) on the upper bound, here and for x, keeps coerceIn from throwing when the
    // bar is larger than the canvas; it then pins to 0.
    val y = when {
        debajo + altoDeLaBarraPx <= altoPx -> debajo // le cabe por DEBAJO sin salirse del lienzo
        encima >= 0f -> encima  // calza sin salirse del lienzo
        else -> (abajoDeLaCaja - margen - altoDeLaBarraPx).coerceIn(0f, (altoPx - altoDeLaBarraPx).coerceAtLeast(0f)) // dentro del borde inferior del widget, acotada al lienzo
    }

    Row(
        modifier = Modifier
            .offset { IntOffset(x.roundToInt(), y.roundToInt()) }
            .cromo(MaterialTheme.shapes.large, Cromo.pieza, MaterialTheme.colorScheme.outlineVariant)
            .padding(Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BotonDeIconoDelLienzo(iconoDeEngranaje, stringResource(R.string.cd_lienzo_ajustes), alAjustes)
        BotonDeIconoDelLienzo(iconoDeAdelante, stringResource(R.string.cd_lienzo_adelante), alAdelante)
        if (conDuplicar) {
            BotonDeIconoDelLienzo(iconoDeDuplicar, stringResource(R.string.cd_lienzo_duplicar), alDuplicar)
        }
        BotonDeIconoDelLienzo(iconoDeQuitar, stringResource(R.string.cd_lienzo_quitar_widget), alQuitar)
    }
}

/**
 * Botón redondo de la barra del widget: [formaRedonda] + [Cromo.accion], atenuado cuando no
 * está habilitado.
 */
@Composable
fun BotonDeIconoDelLienzo(
    icono: ImageVector,
    nombre: String,
    alTocar: () -> Unit,
    habilitado: Boolean = true,
) {
    Box(
        modifier = Modifier
            .size(LsSize.touch)
            .alpha(if (habilitado) 1f else Opacidad.apagada)
            .cromo(formaRedonda, Cromo.accion)
            .clickable(enabled = habilitado, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                // Semantics also reports the disabled state, so it is announced and not only shown
                // dimmed.
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icono,
            contentDescription = null, // el semantics de arriba lo etiqueta
            modifier = Modifier.size(Icono.grande),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
