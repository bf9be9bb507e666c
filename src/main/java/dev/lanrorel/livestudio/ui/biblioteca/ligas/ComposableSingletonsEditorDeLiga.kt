package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import dev.lanrorel.livestudio.ui.componentes.iconoDeEquipos
import dev.lanrorel.livestudio.ui.componentes.iconoDeTransmitir

@Suppress("ObjectPropertyName")
public object ComposableSingletonsEditorDeLiga {
    /**
     * Each lambda is stored once in this object, so every use shares one instance instead of
     * allocating a new one.
     */
    internal val `lambda-1`: @Composable (Color) -> Unit = { tinte ->
        GlifoDelDeporte(
            tinte,
        )
    }

    /**
     * Reads lambda-1 only when invoked, so the order the properties are declared in cannot leave
     * the glyph uninitialised.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.`lambda-1`,
        )
    }

    internal val `lambda-3`: @Composable (Color) -> Unit = { tinte ->
        GlifoDeIcono(
            iconoDeEquipos,
            tinte,
        )
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.`lambda-3`,
        )
    }

    internal val `lambda-5`: @Composable (Color) -> Unit = { tinte ->
        GlifoDeIcono(
            iconoDeTransmitir,
            tinte,
        )
    }

    internal val `lambda-6`: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.`lambda-5`,
        )
    }
}
