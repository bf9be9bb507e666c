/*
 * Holds the sport, teams and broadcast badges as shared composable lambdas; each glyph lambda
 * takes a tint and draws it, and each badge lambda passes its matching glyph to InsigniaDeLigas.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import dev.lanrorel.livestudio.ui.componentes.iconoDeEquipos
import dev.lanrorel.livestudio.ui.componentes.iconoDeTransmitir

public object ComposableSingletonsEditorDeLiga {
    /**
     * Built once with the object, so every caller reuses this same lambda instance instead of a
     * new one.
     */
    internal val glifoDelDeporte: @Composable (Color) -> Unit = { tinte ->
        GlifoDelDeporte(
            tinte,
        )
    }

    /**
     * Reads glifoDelDeporte only when invoked, so the order the properties are declared in
     * cannot leave the glyph uninitialised.
     */
    internal val insigniaDelDeporte: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.glifoDelDeporte,
        )
    }

    /**
     * Works like glifoDelDeporte but draws the shared iconoDeEquipos through GlifoDeIcono, as
     * glifoDeTransmitir does with iconoDeTransmitir.
     */
    internal val glifoDeEquipos: @Composable (Color) -> Unit = { tinte ->
        GlifoDeIcono(
            iconoDeEquipos,
            tinte,
        )
    }

    internal val insigniaDeEquipos: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.glifoDeEquipos,
        )
    }

    internal val glifoDeTransmitir: @Composable (Color) -> Unit = { tinte ->
        GlifoDeIcono(
            iconoDeTransmitir,
            tinte,
        )
    }

    internal val insigniaDeTransmitir: @Composable () -> Unit = {
        InsigniaDeLigas(
            glifo = ComposableSingletonsEditorDeLiga.glifoDeTransmitir,
        )
    }
}
