package dev.lanrorel.livestudio.ui.preparacion

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Radio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

@Composable
fun HojaDelAsistente(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // Clip comes before background so the fill follows the rounded top corners. Padding sits
    // outside the scroll, so the margins stay fixed while the content scrolls inside them.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = Radio.muyGrande, topEnd = Radio.muyGrande))
            .background(Cromo.pieza)
            .padding(
                start = LsSize.screen,
                top = Espacio.md,
                end = LsSize.screen,
                bottom = Espacio.xxxl,
            )
            // Sin esto, una hoja alta se corta en vez de desplazarse.
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Asa de la hoja, centrada arriba.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = Espacio.sm)
                .size(MedidaDelAsistente.asaDeLaHoja, MedidaDelAsistente.altoDeLaBarra)
                .clip(formaRedonda)
                .background(MaterialTheme.colorScheme.outline),
        )
        // Content always comes after the handle, so the spacedBy gap is added on top of the
        // handle's own bottom padding.
        contenido()
    }
}

@Composable
fun FilaDeLaHojaConEscudo(
    nombre: String,
    accesible: String,
    elegida: Boolean,
    color: Int,
    logo: Bitmap?,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.medium
    // Only the chosen row gets the action fill and the primary border. The others pass a
    // transparent fill and a null border.
    val cromoDeLaFila = if (elegida) Cromo.accion else Color.Transparent
    val bordeDeLaFila = if (elegida) MaterialTheme.colorScheme.primary else null
    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeLaHoja)
            .cromo(forma, cromoDeLaFila, bordeDeLaFila, Trazo.grueso)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                contentDescription = accesible
                selected = elegida
                role = Role.RadioButton
            }
            .padding(horizontal = Espacio.md),
        horizontalArrangement = Arrangement.spacedBy(MedidaDelAsistente.separacionDeLaHoja),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDelAsistente(
            color = color,
            logo = logo,
            tamano = MedidaDelAsistente.escudoChico,
            anillo = MedidaDelAsistente.anilloChico,
            dibujo = iconoDeEscudo,
            dibujoDe = MedidaDelAsistente.dibujoChico,
            vacio = false,
        )
        // One line with an ellipsis keeps long names inside the fixed row height.
        Text(
            text = nombre,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
