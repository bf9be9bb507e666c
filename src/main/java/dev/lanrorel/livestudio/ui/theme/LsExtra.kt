package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.graphics.Color

/** Piezas que no caben en el esquema M3. Se leen como `MaterialTheme.extra.ok`. */
class LsExtra(
    val ok: Color = Verde,              // estado correcto
    val warn: Color = Ambar,            // alerta
    val warnText: Color = AmbarClaro,   // texto de alerta
    val studioPanel: Color = PanelDelEstudio,
)
