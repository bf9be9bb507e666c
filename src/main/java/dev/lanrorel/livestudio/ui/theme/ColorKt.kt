@file:JvmName("ColorKt")

package dev.lanrorel.livestudio.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/* Las capas de superficie, del fondo a la pastilla en relieve. */
private val Fondo = Color(0xFF0B0D10)
/**
 * These run from darkest to lightest and map to surfaceContainerLow up to Highest, so keep that
 * order when retuning.
 */
private val Superficie = Color(0xFF14171C)
private val SuperficieAlta = Color(0xFF151A22)
private val SuperficieCercana = Color(0xFF1B212C)
private val SuperficieMasCercana = Color(0xFF2A303B)
private val SuperficieDeLaPastilla = Color(0xFF2F3745)

/* Tema "Livestudio": la paleta de la app mapeada a los roles de Material 3. */
private val Hondo = Color(0xFF05070A)
/**
 * Accion and Texto share the same value but are separate, so editing one leaves the other alone.
 */
private val Accion = Color(0xFFF2F4F7)
private val AccionApretada = Color(0xFFE2E5E9)
// Tinta sobre la acción: el mismo tono que el fondo.
private val SobreAccion = Color(0xFF0B0D10)
private val Texto = Color(0xFFF2F4F7)
private val TextoSuave = Color(0xFFA9B1BE)
/**
 * Alpha 0x1F is about 12% white, so the border's visible tone depends on the surface beneath it.
 */
private val Borde = Color(0x1FFFFFFF)
private val BordeFuerte = Color(0xFF5B6472)
/**
 * Rojo is both the Material error role and the on-air state colour, so changing it changes both.
 */
private val Rojo = Color(0xFFFF4438)
private val RojoApretado = Color(0xFFD63027)
internal val Verde = Color(0xFF30D977)
/**
 * Ambar feeds both the tertiary role and the connecting state.
 */
internal val Ambar = Color(0xFFFFB224)
internal val AmbarClaro = Color(0xFFFFCB66)
private val Velo = Color(0xFF000000)
internal val PanelDelEstudio = Color(0xF00E1219)

/** Paleta Livestudio: una sola, oscura, para toda la app. */
val esquemaLivestudio: ColorScheme = darkColorScheme(
    primary = Accion,
    onPrimary = SobreAccion,
    primaryContainer = AccionApretada,
    onPrimaryContainer = SobreAccion,
    inversePrimary = Fondo,
    secondary = AccionApretada,
    onSecondary = SobreAccion,
    secondaryContainer = SuperficieDeLaPastilla,
    onSecondaryContainer = Texto,
    tertiary = Ambar,
    onTertiary = SobreAccion,
    tertiaryContainer = Color(0xFF3A2E12),
    onTertiaryContainer = AmbarClaro,
    background = Fondo,
    onBackground = Texto,
    surface = Fondo,
    onSurface = Texto,
    surfaceVariant = SuperficieAlta,
    onSurfaceVariant = TextoSuave,
    surfaceTint = Accion,
    inverseSurface = AccionApretada,
    inverseOnSurface = SobreAccion,
    error = Rojo,
    onError = Texto,
    errorContainer = Color(0xFF3A1412),
    onErrorContainer = Color(0xFFFFB4AE),
    outline = BordeFuerte,
    outlineVariant = Borde,
    scrim = Velo,
    surfaceBright = SuperficieMasCercana,
    surfaceContainer = SuperficieAlta,
    surfaceContainerHigh = SuperficieCercana,
    surfaceContainerHighest = SuperficieMasCercana,
    surfaceContainerLow = Superficie,
    surfaceContainerLowest = Hondo,
    surfaceDim = Hondo,
)

/** Los colores de estado del botón al aire. */
val estadoLivestudio: ColoresDeEstado = ColoresDeEstado(
    alAire = Rojo,
    alAireApretado = RojoApretado,
    conectando = Ambar,
    listo = Verde,
)

/** Los extras de la app, con sus valores por defecto. */
val extraLivestudio: LsExtra = LsExtra()
