/*
 * Corner radii in dp feed the Material3 shape set, from extraSmall at 1 dp up to extraLarge at 8
 * dp; formaRedonda uses 50 percent corners, which makes a circle or pill.
 */
package dev.lanrorel.livestudio.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Radios chicos y casi rígidos. */
internal val RadioMinimo = 1.dp
/**
 * Radio also exposes these internal values, so a change here reaches both the Material shapes and
 * direct radius reads.
 */
internal val RadioChico = 4.dp
internal val RadioMedio = 5.dp
internal val RadioGrande = 7.dp
internal val RadioMuyGrande = 8.dp

val formasLivestudio = Shapes(
    extraSmall = RoundedCornerShape(RadioMinimo),
    small = RoundedCornerShape(RadioChico),
    medium = RoundedCornerShape(RadioMedio),
    large = RoundedCornerShape(RadioGrande),
    extraLarge = RoundedCornerShape(RadioMuyGrande),
)

/** Forma circular. */
val formaRedonda: Shape get() = RoundedCornerShape(50)
