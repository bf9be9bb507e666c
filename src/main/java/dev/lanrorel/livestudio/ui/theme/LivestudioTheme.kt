package dev.lanrorel.livestudio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** Colores de aviso del tema, leídos mediante `estado`. */
private val LocalEstado = staticCompositionLocalOf { estadoLivestudio }

/**
 * Theme de Livestudio.
 */
@Composable
fun LivestudioTheme(content: @Composable () -> Unit) {
    // Outside this provider, `estado` falls back to the same estadoLivestudio given as its
    // default.
    CompositionLocalProvider(
        LocalEstado provides estadoLivestudio,
        localLsExtra provides extraLivestudio,
    ) {
        MaterialTheme(
            colorScheme = esquemaLivestudio,
            shapes = formasLivestudio,
            typography = tipografiaLivestudio,
            content = content,
        )
    }
}

/** Colores de aviso del tema actual. */
val MaterialTheme.estado: ColoresDeEstado
    @Composable get() = LocalEstado.current

/** Piezas sin cabida en el esquema M3. */
val MaterialTheme.extra: LsExtra
    @Composable get() = localLsExtra.current

/** Proveedor de tipografía de Livestudio. */
val MaterialTheme.tipo: ProveedorDeTipo
    /**
     * This returns the one ProveedorDeTipo object itself, not a composition local, so no provider
     * can swap it in a subtree.
     */
    @Composable get() = ProveedorDeTipo
