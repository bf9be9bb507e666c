@file:JvmName("LiveStudioTokensKt")

package dev.lanrorel.livestudio.ui.theme

import androidx.compose.material3.Shapes
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Extras de la app Livestudio expuestos vía CompositionLocal. */
val localLsExtra: ProvidableCompositionLocal<LsExtra> = staticCompositionLocalOf { LsExtra() }

/** Las formas de la app para Material. */
val lsShapes: Shapes get() = formasLivestudio
