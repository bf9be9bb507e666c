package dev.lanrorel.livestudio.estudio

import android.view.View

import dev.lanrorel.livestudio.ui.OverlayViewBinder

/** Fábrica del cuadro de la capa, ligada a este binder. */
internal fun OverlayViewBinder.cuadroDeLaCapaDe(): () -> View = ::createCuadroDeLaCapa
