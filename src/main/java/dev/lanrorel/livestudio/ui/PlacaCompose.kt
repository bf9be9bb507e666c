/*
 * Builds a Placa as a still frame, either painted into a new ARGB bitmap or returned as a list of
 * positioned text rows and shield squares. Both entry points go through medir, which picks the
 * factory layout or the redesigned scene layout and measures text with a TextMeasurer into
 * PiezaMedida records holding pixel positions. If the box those pieces cover spills past the
 * canvas, measuring runs once more at a reduced density. Layout blocks report their size first so
 * the column can be centred, and only then do their emitir callbacks append pieces, in order, to a
 * shared mutable list.
 */
package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.ui.theme.CromoAlAire
import dev.lanrorel.livestudio.ui.theme.PlacaAlAire
import dev.lanrorel.livestudio.ui.theme.esquemaLivestudio

internal object PlacaCompose {

    /**
     * Measures first, then paints into a bitmap of exactly ancho × alto; the draw order
     * (background, local halo, visitor halo, pieces) sets what sits on top. For scenes other than
     * FINAL the halos sit just past the bottom and top edges; for FINAL they sit just past the
     * left and right edges. For example, at 1080 × 1920 outside FINAL, the local anchor is (540,
     * 1996.8) and the visitor anchor is (540, -76.8).
     */
    fun bitmap(
        contexto: Context,
        placa: Placa,
        ancho: Int,
        alto: Int,
        densidad: Density = Density(contexto),
        escena: EscenaAlAire = EscenaAlAire(),
    ): Bitmap {
        val medido = medir(contexto, densidad, placa, ancho, alto, escena)
        val mapa = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888)
        val dibujo = CanvasDrawScope()
        val dir = LayoutDirection.Ltr
        val lienzo = Canvas(android.graphics.Canvas(mapa))
        val tamano = Size(ancho.toFloat(), alto.toFloat())
        // CanvasDrawScope draws through a Compose Canvas that wraps an Android Canvas over mapa,
        // so every draw call below lands in the returned bitmap, laid out left to right.
        dibujo.draw(densidad, dir, lienzo, tamano) {
            drawRect(esquemaLivestudio.background)
            val halosEnVertical = escena.tipo != EscenaEmitida.FINAL
            haloDelFondo(
                this,
                escena.local.color,
                anclaDelHalo = if (halosEnVertical) Offset(ancho / 2f, alto * 1.04f) else Offset(-ancho * 0.04f, alto / 2f),
                ancho,
                alto,
            )
            haloDelFondo(
                this,
                escena.visitante.color,
                anclaDelHalo = if (halosEnVertical) Offset(ancho / 2f, -alto * 0.04f) else Offset(ancho * 1.04f, alto / 2f),
                ancho,
                alto,
            )
            // Pieces are painted in the order they were appended during layout.
            medido.piezas.forEach { pieza -> dibujarPieza(this, pieza) }
        }
        return mapa
    }

    /**
     * Runs the same measurement as bitmap but draws nothing. Pieces with a text layout become
     * RenglonDePlaca and pieces without one become EscudoDePlaca, and each list keeps the layout
     * order.
     */
    fun disponer(
        contexto: Context,
        placa: Placa,
        ancho: Int,
        alto: Int,
        densidad: Density = Density(contexto),
        escena: EscenaAlAire = EscenaAlAire(),
    ): PlacaDispuesta {
        val medido = medir(contexto, densidad, placa, ancho, alto, escena)
        return PlacaDispuesta(
            ancho,
            alto,
            medido.piezas.filter { it.layout != null }.map {
                RenglonDePlaca(it.papel, it.texto, it.x, it.y, it.ancho, it.alto)
            },
            medido.piezas.filter { it.layout == null }.map {
                EscudoDePlaca(it.papel, it.x, it.y, it.lado)
            },
        )
    }

    // Si lo medido se sale del lienzo, se vuelve a medir con una densidad reducida.
    private fun medir(contexto: Context, densidad: Density, placa: Placa, ancho: Int, alto: Int, escena: EscenaAlAire): Medido {
        // The second pass keeps fontScale and scales only density, so both dp sizes and text
        // shrink together; for example, a factor of 0.8 on density 2.625 gives 2.1. Its result is
        // returned without a further check.
        val base = medirCon(contexto, densidad, placa, ancho, alto, escena)
        val factor = factorDeAjuste(base, ancho, alto)
        if (factor >= 1f) return base
        return medirCon(contexto, Density(densidad.density * factor, densidad.fontScale), placa, ancho, alto, escena)
    }

    private fun medirCon(contexto: Context, densidad: Density, placa: Placa, ancho: Int, alto: Int, escena: EscenaAlAire): Medido {
        // A new measurer is built for each pass because the density it measures with can differ
        // between the first and second pass.
        val medidor = TextMeasurer(createFontFamilyResolver(contexto), densidad, LayoutDirection.Ltr)
        return if (escena.esDeFabrica) placaDeFabrica(medidor, densidad, placa, ancho, alto)
        else escenaDelRediseno(contexto, medidor, densidad, placa, ancho, alto, escena)
    }

    // Escala (como mucho 1) para que la caja que ocupan las piezas quepa en el lienzo.
    private fun factorDeAjuste(medido: Medido, ancho: Int, alto: Int): Float {
        // With no pieces there is nothing to fit.
        if (medido.piezas.isEmpty()) return 1f
        val izquierda = medido.piezas.minOf { it.x }
        val arriba = medido.piezas.minOf { it.y }
        val derecha = medido.piezas.maxOf { it.x + it.ancho }
        val abajo = medido.piezas.maxOf { it.y + it.alto }
        // Everything already lies inside the canvas, so no rescale is needed.
        if (izquierda >= 0 && arriba >= 0 && derecha <= ancho && abajo <= alto) return 1f
        // Clamping to 1 keeps the divisions below finite when the box has zero width or height.
        val ocupadoAncho = (derecha - izquierda).coerceAtLeast(1)
        val ocupadoAlto = (abajo - arriba).coerceAtLeast(1)
        // Example: a box from x = -60 to 1140 on a 1080-wide canvas, 1500 tall on 1920, gives
        // min(0.9, 1.28) × 0.94 ≈ 0.846. A box that is off-canvas but smaller than the canvas, say
        // 1000 wide, gives 1.08 × 0.94 ≈ 1.015, which is clamped to 1, so it is not rescaled.
        return minOf(ancho / ocupadoAncho.toFloat(), alto / ocupadoAlto.toFloat()).times(MARGEN_DE_AJUSTE).coerceAtMost(1f)
    }

    /**
     * Stacks the title over the detail, each centred horizontally inside the padding and the pair
     * centred vertically. When the column is taller than alto, arriba goes negative and
     * factorDeAjuste then shrinks the layout.
     */
    private fun placaDeFabrica(medidor: TextMeasurer, densidad: Density, placa: Placa, ancho: Int, alto: Int): Medido {
        val relleno = with(densidad) { PlacaAlAire.relleno.roundToPx() }
        val separacion = with(densidad) { PlacaAlAire.separacion.roundToPx() }
        // Keeps the width constraint positive when the padding alone is wider than the canvas.
        val anchoUtil = (ancho - relleno * 2).coerceAtLeast(1)
        val titulo = medirTexto(medidor, placa.titulo, PlacaAlAire.titulo, anchoUtil)
        val detalle = medirTexto(medidor, placa.detalle, PlacaAlAire.detalle, anchoUtil)
        val altoColumna = titulo.size.height + separacion + detalle.size.height
        val arriba = (alto - altoColumna) / 2
        return Medido(
            piezas = listOf(
                piezaDeTexto(PapelDePlaca.TITULO, placa.titulo, titulo, esquemaLivestudio.onSurface, relleno + (anchoUtil - titulo.size.width) / 2, arriba),
                piezaDeTexto(PapelDePlaca.DETALLE, placa.detalle, detalle, esquemaLivestudio.onSurfaceVariant, relleno + (anchoUtil - detalle.size.width) / 2, arriba + titulo.size.height + separacion),
            ),
            ancho = ancho,
            alto = alto,
        )
    }

    /**
     * Collects blocks for the scene: ESPERA has one versus block, while FINAL has an optional
     * detail line, the shield–result–shield row and an optional names line. The blocks are then
     * stacked around the canvas centre with aire between them. The league line is placed at a
     * fixed offset from the top, outside the column, so it does not move the centring.
     */
    private fun escenaDelRediseno(contexto: Context, medidor: TextMeasurer, densidad: Density, placa: Placa, ancho: Int, alto: Int, escena: EscenaAlAire): Medido {
        val relleno = with(densidad) { PlacaAlAire.relleno.roundToPx() }
        val aire = with(densidad) { PlacaAlAire.aireEntreBloques.roundToPx() }
        val anchoUtil = (ancho - relleno * 2).coerceAtLeast(1)
        val piezas = mutableListOf<PiezaMedida>()
        val bloques = mutableListOf<Bloque>()
        when (escena.tipo) {
            EscenaEmitida.ESPERA -> {
                bloques += bloqueDelVersus(piezas, medidor, contexto, densidad, escena, anchoUtil)
            }
            EscenaEmitida.FINAL -> {
                if (placa.detalle.isNotBlank()) {
                    bloques += bloqueDeTexto(piezas, medidor, PapelDePlaca.DETALLE, placa.detalle, PlacaAlAire.final, esquemaLivestudio.onSurfaceVariant, anchoUtil)
                }
                val lado = with(densidad) { PlacaAlAire.ladoEscudoDeLaFinal.roundToPx() }
                val margen = with(densidad) { PlacaAlAire.aireDeLaFinal.roundToPx() }
                val resultado = medirTexto(medidor, escena.resultado, PlacaAlAire.resultado, anchoUtil)
                // Example: lado 96, margen 24 and a result 200 px wide give a row 96 + 24 + 200 +
                // 24 + 96 = 440 px wide.
                val anchoFila = lado + margen + resultado.size.width + margen + lado
                val altoFila = maxOf(lado, resultado.size.height)
                // The lambda only appends pieces when the stacking loop below calls it with the
                // block's final top-left corner.
                bloques += Bloque(anchoFila, altoFila) { x, y ->
                    piezas += escudoDe(PapelDePlaca.ESCUDO_LOCAL, escena.local, x, y + (altoFila - lado) / 2, lado)
                    var cursor = x + lado + margen
                    piezas += piezaDeTexto(PapelDePlaca.RESULTADO, escena.resultado, resultado, esquemaLivestudio.onSurface, cursor, y + (altoFila - resultado.size.height) / 2)
                    cursor += resultado.size.width + margen
                    piezas += escudoDe(PapelDePlaca.ESCUDO_VISITANTE, escena.visitante, cursor, y + (altoFila - lado) / 2, lado)
                }
                val nombres = nombresDeLaFinal(escena)
                if (nombres.isNotBlank()) {
                    bloques += bloqueDeTexto(piezas, medidor, PapelDePlaca.NOMBRES_DE_LA_FINAL, nombres, PlacaAlAire.nombresDeLaFinal, CromoAlAire.tintaSuave, anchoUtil)
                }
            }
        }
        // There are n − 1 gaps for n blocks, and none when there are no blocks. Example: heights
        // 60, 120 and 40 with aire 32 give 284, so on alto 1080 the first block starts at 398.
        val altoColumna = bloques.sumOf { it.alto } + aire * (bloques.size - 1).coerceAtLeast(0)
        val centro = ancho / 2
        var arriba = (alto - altoColumna) / 2
        bloques.forEach { bloque ->
            bloque.emitir(centro - bloque.ancho / 2, arriba)
            arriba += bloque.alto + aire
        }
        // Shown only for ESPERA with a non-blank league name; Kotlin's uppercase() does not depend
        // on the device locale.
        if (escena.tipo == EscenaEmitida.ESPERA && !escena.liga.isNullOrBlank()) {
            val liga = escena.liga.uppercase()
            val renglon = medirTexto(medidor, liga, PlacaAlAire.liga, anchoUtil)
            piezas += piezaDeTexto(
                PapelDePlaca.LIGA,
                liga,
                renglon,
                esquemaLivestudio.onSurfaceVariant,
                relleno + (anchoUtil - renglon.size.width) / 2,
                with(densidad) { PlacaAlAire.aireLigaArriba.roundToPx() },
            )
        }
        return Medido(piezas, ancho, alto)
    }

    /**
     * Lays out local, "vs" and visitor side by side with separacion on each side of the "vs" text.
     * Each part is centred vertically in the tallest part's height. The string resource is read
     * once to measure and again when emitting.
     */
    private fun bloqueDelVersus(piezas: MutableList<PiezaMedida>, medidor: TextMeasurer, contexto: Context, densidad: Density, escena: EscenaAlAire, anchoUtil: Int): Bloque {
        val separacion = with(densidad) { PlacaAlAire.aireEntreEquipos.roundToPx() }
        val local = bloqueDeEquipo(piezas, medidor, densidad, escena.local, PapelDePlaca.ESCUDO_LOCAL, PapelDePlaca.NOMBRE_LOCAL, anchoUtil)
        val visitante = bloqueDeEquipo(piezas, medidor, densidad, escena.visitante, PapelDePlaca.ESCUDO_VISITANTE, PapelDePlaca.NOMBRE_VISITANTE, anchoUtil)
        val vs = medirTexto(medidor, contexto.getString(R.string.escena_vs), PlacaAlAire.vs, anchoUtil)
        val altoFila = maxOf(local.alto, visitante.alto, vs.size.height)
        val anchoFila = local.ancho + separacion + vs.size.width + separacion + visitante.ancho
        return Bloque(anchoFila, altoFila) { x, y ->
            local.emitir(x, y, altoFila)
            var cursor = x + local.ancho + separacion
            piezas += piezaDeTexto(PapelDePlaca.VS, contexto.getString(R.string.escena_vs), vs, esquemaLivestudio.onSurfaceVariant, cursor, y + (altoFila - vs.size.height) / 2)
            cursor += vs.size.width + separacion
            visitante.emitir(cursor, y, altoFila)
        }
    }

    private fun bloqueDeTexto(piezas: MutableList<PiezaMedida>, medidor: TextMeasurer, papel: PapelDePlaca, texto: String, estilo: TextStyle, color: Color, anchoUtil: Int): Bloque {
        val layout = medirTexto(medidor, texto, estilo, anchoUtil)
        // The block size is the measured text size, so centring uses the wrapped width.
        return Bloque(layout.size.width, layout.size.height) { x, y ->
            piezas += piezaDeTexto(papel, texto, layout, color, x, y)
        }
    }

    /**
     * Measures the name at the full usable width and leaves positioning to BloqueDeEquipo.
     */
    private fun bloqueDeEquipo(piezas: MutableList<PiezaMedida>, medidor: TextMeasurer, densidad: Density, equipo: EquipoDeLaEscena, papelEscudo: PapelDePlaca, papelNombre: PapelDePlaca, anchoUtil: Int): BloqueDeEquipo {
        val lado = with(densidad) { PlacaAlAire.ladoEscudoDeLaEspera.roundToPx() }
        val aire = with(densidad) { PlacaAlAire.aireEscudoNombre.roundToPx() }
        val nombre = medirTexto(medidor, equipo.nombre, PlacaAlAire.nombreDeLaEspera, anchoUtil)
        return BloqueDeEquipo(piezas, equipo, papelEscudo, papelNombre, lado, aire, equipo.nombre, nombre)
    }

    /**
     * Blank names are dropped, so a single name has no separator and two blank names give an empty
     * string, which makes FINAL skip the names block.
     */
    private fun nombresDeLaFinal(escena: EscenaAlAire): String =
        listOf(escena.local.nombre, escena.visitante.nombre).filter { it.isNotBlank() }.joinToString(SEPARADOR_DE_NOMBRES)

    /**
     * Text pieces take their box from the measured layout and carry no shield, with lado 0.
     */
    private fun piezaDeTexto(papel: PapelDePlaca, texto: String, layout: TextLayoutResult, color: Color, x: Int, y: Int) =
        PiezaMedida(papel, texto, layout, color, x, y, layout.size.width, layout.size.height, null, 0)

    /**
     * A null layout marks a shield piece; both disponer and dibujarPieza rely on it to tell
     * shields from text. The box is the lado × lado square.
     */
    private fun escudoDe(papel: PapelDePlaca, equipo: EquipoDeLaEscena, x: Int, y: Int, lado: Int) =
        PiezaMedida(papel, equipo.nombre, layout = null, color = Color.Unspecified, x, y, lado, lado, escudo = equipo.escudo, lado = lado)

    private fun medirTexto(medidor: TextMeasurer, texto: String, estilo: TextStyle, anchoMaxPx: Int): TextLayoutResult =
        medidor.measure(AnnotatedString(texto), style = estilo, constraints = Constraints(maxWidth = anchoMaxPx.coerceAtLeast(1)))

    private fun dibujarPieza(dibujo: DrawScope, pieza: PiezaMedida) {
        val layout = pieza.layout
        if (layout != null) {
            // The piece colour is passed in explicitly and overrides whatever colour the style
            // carries.
            dibujo.drawText(layout, color = pieza.color, topLeft = Offset(pieza.x.toFloat(), pieza.y.toFloat()))
            return
        }
        // Shields are drawn centred in their square, with no ring and no disc, as a still frame;
        // the light glyph tint shows on the dark plate.
        val centro = Offset(pieza.x + pieza.lado / 2f, pieza.y + pieza.lado / 2f)
        dibujo.dibujarEscudo(centro, pieza.lado.toFloat(), anillo = 0f, colorAnillo = null, logo = pieza.escudo, disco = false, colorDelGlifo = esquemaLivestudio.onSurfaceVariant)
    }

    private fun haloDelFondo(dibujo: DrawScope, color: Int?, anclaDelHalo: Offset, ancho: Int, alto: Int) {
        // A team with no colour gets no halo.
        if (color == null) return
        // The Int is taken as packed ARGB, and its alpha is replaced by HALO_DEL_FONDO.
        val pintura = Color(color).copy(alpha = HALO_DEL_FONDO)
        // The gradient fades from full halo alpha at the anchor to half of it midway, then to
        // transparent at 0.8 × the longer side (1536 px on 1080 × 1920). It covers the whole
        // canvas, so the part near the anchor is what shows.
        dibujo.drawRect(
            Brush.radialGradient(
                0f to pintura,
                0.5f to pintura.copy(alpha = HALO_DEL_FONDO * 0.5f),
                1f to Color.Transparent,
                center = anclaDelHalo,
                radius = maxOf(ancho, alto) * 0.8f,
            ),
            size = Size(ancho.toFloat(), alto.toFloat()),
        )
    }

    /**
     * One placed element in canvas pixels: either text, with layout set, or a shield, with layout
     * null, a square of side lado and an escudo bitmap that may be null.
     */
    private class PiezaMedida(
        val papel: PapelDePlaca,
        val texto: String,
        val layout: TextLayoutResult?,
        val color: Color,
        val x: Int,
        val y: Int,
        val ancho: Int,
        val alto: Int,
        val escudo: Bitmap?,
        val lado: Int,
    )

    private class Medido(val piezas: List<PiezaMedida>, val ancho: Int, val alto: Int)

    /**
     * Size is known before position; emitir appends this block's pieces with (x, y) as its
     * top-left corner.
     */
    private class Bloque(val ancho: Int, val alto: Int, val emitir: (x: Int, y: Int) -> Unit)

    /**
     * A shield stacked over a team name, sized from both before it is placed.
     */
    private class BloqueDeEquipo(
        private val piezas: MutableList<PiezaMedida>,
        private val equipo: EquipoDeLaEscena,
        private val papelEscudo: PapelDePlaca,
        private val papelNombre: PapelDePlaca,
        private val lado: Int,
        private val aire: Int,
        private val texto: String,
        private val nombre: TextLayoutResult,
    ) {
        val ancho: Int
            get() = maxOf(lado, nombre.size.width)
        /**
         * The gap is added only when both the shield and the name are present. Example: lado 120,
         * aire 16 and a name 40 px tall give 176.
         */
        val alto: Int
            get() = lado + (if (lado > 0 && texto.isNotBlank()) aire else 0) + (if (texto.isNotBlank()) nombre.size.height else 0)

        fun emitir(x: Int, y: Int, altoDeLaFila: Int) {
            // Centres the stack vertically in the row's height, then centres the shield and the
            // name horizontally within ancho.
            var arriba = y + (altoDeLaFila - alto) / 2
            if (lado > 0) {
                piezas += escudoDe(papelEscudo, equipo, x + (ancho - lado) / 2, arriba, lado)
                arriba += lado + aire
            }
            if (texto.isNotBlank()) {
                piezas += piezaDeTexto(papelNombre, texto, nombre, esquemaLivestudio.onSurface, x + (ancho - nombre.size.width) / 2, arriba)
            }
        }
    }

    /**
     * Peak alpha of each background halo.
     */
    private const val HALO_DEL_FONDO = 0.45f
    /**
     * An extra 6 % shrink on top of the exact fit, so a rescaled layout leaves some space at the
     * edges.
     */
    private const val MARGEN_DE_AJUSTE = 0.94f
    private const val SEPARADOR_DE_NOMBRES = " · "
}
