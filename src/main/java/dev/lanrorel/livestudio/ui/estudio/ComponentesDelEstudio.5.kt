package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/**
 * Acción redonda con cromo y etiqueta accesible.
 */
@Composable
fun BotonDeEscenaConIcono(nombre: String, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // Merged semantics present the whole round action as one button named by nombre, so screen
    // readers read a single element.
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, Cromo.accion)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = nombre },
        contentAlignment = Alignment.Center
    ) {
        // The description is null because the parent Box already announces nombre; repeating it
        // would read twice.
        Icon(iconoDeEscena, contentDescription = null, modifier = Modifier.size(Icono.grande), tint = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Botón del micrófono. Al silenciar usa el color primario de fondo y onPrimary para el glifo.
 */
@Composable
fun BotonDeMicro(
    nombre: String,
    silenciado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // The glyph color pairs with the background below: onPrimary over primary when muted,
    // onSurface over Cromo.accion otherwise.
    val contenido = if (silenciado) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    val primary = if (silenciado) MaterialTheme.colorScheme.primary else Cromo.accion
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, primary)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) { role = Role.Button; contentDescription = nombre },
        contentAlignment = Alignment.Center
    ) {
        // Only the drawable changes with silenciado; the size stays Icono.chico in both states.
        Icon(
            painter = painterResource(
                if (silenciado) R.drawable.ic_estudio_micro_off else R.drawable.ic_estudio_micro
            ),
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            tint = contenido
        )
    }
}
