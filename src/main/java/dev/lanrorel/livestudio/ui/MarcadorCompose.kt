package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

import dev.lanrorel.livestudio.core.CeldasDelMarcador
import dev.lanrorel.livestudio.core.EncajeDelMarcador
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.OverlayAnchor
import dev.lanrorel.livestudio.ui.theme.CromoAlAire
import dev.lanrorel.livestudio.ui.theme.MarcadorAlAire
import dev.lanrorel.livestudio.ui.theme.esquemaLivestudio

import kotlin.math.min
import kotlin.math.roundToInt

/** El glifo del escudo se define contra esta caja cuadrada. */
private const val VIEW_BOX_DEL_GLIFO = 24f

/**
 * Dibuja un escudo de lado [lado] centrado en [centro]: el disco de fondo (si [disco]), el [logo]
 * encajado dentro del anillo (recortado en círculo si [recorteCircular]) o, sin logo, el glifo
 * genérico del escudo, y por último el anillo de ancho [anillo] con [colorAnillo].
 */
fun DrawScope.dibujarEscudo(
    centro: Offset,
    lado: Float,
    anillo: Float,
    colorAnillo: Color?,
    logo: Bitmap?,
    disco: Boolean = true,
    contornoNeutro: Float = 0f,
    recorteCircular: Boolean = true,
    colorDelGlifo: Color = CromoAlAire.glifoDelEscudo,
) {
    if (lado <= 0f) return
    val radio = lado / 2f
    if (disco) {
        drawCircle(color = CromoAlAire.discoDelEscudo, radius = radio, center = centro)
    }
    // The floor of 1 keeps the logo area from collapsing when the ring is as wide as the radius.
    // Example: lado 40, anillo 4 gives radio 20, interior 16, a 32×32 logo box.
    val interior = (radio - anillo).coerceAtLeast(1f)
    if (logo != null) {
        // The box is the square around the inner circle; the circular clip trims its corners.
        val caja = cajaDelLogo(logo.width, logo.height, (interior * 2).toInt(), (2 * interior).toInt())
        if (caja.ancho > 0 && caja.alto > 0) {
            val imagen = logo.asImageBitmap()
            // Box offsets are relative to that square's top-left corner, centro minus interior.
            val origen = IntOffset(
                (centro.x - interior + caja.x).roundToInt(),
                (centro.y - interior + caja.y).roundToInt(),
            )
            val tamano = IntSize(caja.ancho, caja.alto)
            if (recorteCircular) {
                val path = Path().apply { addOval(Rect(centro, interior)) }
                clipPath(path) {
                    drawImage(imagen, dstOffset = origen, dstSize = tamano, filterQuality = FilterQuality.Medium)
                }
            } else {
                drawImage(imagen, dstOffset = origen, dstSize = tamano, filterQuality = FilterQuality.Medium)
            }
        }
        if (!disco && contornoNeutro > 0f) {
            drawCircle(
                color = CromoAlAire.contornoDelEscudo,
                radius = (radio - contornoNeutro / 2f).coerceAtLeast(0.5f),
                center = centro,
                style = Stroke(contornoNeutro),
            )
        }
    } else {
        // The stroke is one twelfth of the side: lado 48 gives a 4 px line.
        drawPath(glifoDelEscudo(centro, lado), colorDelGlifo, style = Stroke(lado * (1f / 12f)))
    }
    // The ring is drawn last so it covers the logo's edge. Its radius is inset by half the stroke
    // so the ring stays inside lado.
    if (anillo > 0f && colorAnillo != null) {
        drawCircle(
            color = colorAnillo,
            radius = (radio - anillo / 2f).coerceAtLeast(0.5f),
            center = centro,
            style = Stroke(anillo),
        )
    }
}

/** Encaja el logo en una caja de [ancho]×[alto] conservando su proporción y centrado en ella. */
private fun cajaDelLogo(anchoLogo: Int, altoLogo: Int, ancho: Int, alto: Int): IntRectDelLogo {
    if (anchoLogo > 0 && altoLogo > 0 && ancho > 0 && alto > 0) {
        val escala = min(ancho.toFloat() / anchoLogo, alto.toFloat() / altoLogo)
        // Example: a 200×100 logo in 32×32 gives escala 0.16, size 32×16, offset (0, 8).
        val w = (anchoLogo * escala).roundToInt().coerceAtLeast(1)
        val h = (altoLogo * escala).roundToInt().coerceAtLeast(1)
        return IntRectDelLogo((ancho - w) / 2, (alto - h) / 2, w, h)
    }
    // A zero-size box means nothing is drawn; the caller checks for it.
    return IntRectDelLogo(0, 0, 0, 0)
}

/** Caja del logo en px, relativa a la esquina del cuadrado interior: origen y tamaño. */
private class IntRectDelLogo(val x: Int, val y: Int, val ancho: Int, val alto: Int)

/** Contorno del escudo genérico, ocupando la mitad de [lado] y centrado en [centro]. */
private fun glifoDelEscudo(centro: Offset, lado: Float): Path {
    val tamano = 0.5f * lado
    // The glyph coordinates use a 24-unit box, scaled to half of lado.
    val escala = tamano / VIEW_BOX_DEL_GLIFO
    val x0 = centro.x - tamano / 2f
    val y0 = centro.y - tamano / 2f
    fun x(valor: Float) = valor * escala + x0
    fun y(valor: Float) = valor * escala + y0
    return Path().apply {
        moveTo(x(12f), y(3f))
        lineTo(x(19f), y(6f))
        lineTo(x(19f), y(12f))
        cubicTo(x(19f), y(16.5f), x(16f), y(19.5f), x(12f), y(21f))
        cubicTo(x(8f), y(19.5f), x(5f), y(16.5f), x(5f), y(12f))
        lineTo(x(5f), y(6f))
        close()
    }
}

/**
 * Bitmap del marcador: se mide y se dibuja con la misma estructura de celdas,
 * cada pieza con su propio color y redondeo.
 *
 * *Cómo se arma:*
 *  1. **Planos** — secuencia declarativa de celdas por fila (BARRA = una fila
 *     local·marcador·visitante + tiempo en columnas extra; DOS_RENGLONES = nombres arriba,
 *     marcador y tiempo abajo; COMPACTA = el marcador y el tiempo). Cada plano lleva su
 *     propio fondo/redondeo/relleno/escudo.
 *  2. **Medir (2 pasadas)**: primero se miden todos los textos sin
 *     tope; en el renglón del nombre se reparte el ancho sobrante entre las celdas
 *     de nombre y se re-mide con tope para que nunca invadan la del marcador.
 *  3. **Dibujar** con `CanvasDrawScope.draw` a un `android.graphics.Canvas`. La forma
 *     de cada celda sale de UNA ruta redondeada: la misma vale para rellenar y para
 *     su borde de equipo, recortada a su franja.
 */
object MarcadorCompose {

    /** Renderiza la barra según [estilo] y devuelve su bitmap. */
    fun bitmap(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoMaxPx: Int? = null,
        equipos: EquiposDelMarcador = EquiposDelMarcador(),
        densidad: Density = Density(contexto),
        celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
    ): Bitmap {
        val medido = medir(contexto, estilo, datos, anchoMaxPx, equipos, densidad, celdas)
        val bitmap = Bitmap.createBitmap(medido.ancho, medido.alto, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(android.graphics.Canvas(bitmap))
        val dibujo = CanvasDrawScope()
        dibujo.draw(
            density = densidad,
            layoutDirection = LayoutDirection.Ltr,
            canvas = canvas,
            size = Size(medido.ancho.toFloat(), medido.alto.toFloat()),
        ) {
            // Cells are drawn in list order. Their boxes never overlap because x only grows within
            // a row.
            medido.celdas.forEach { celda -> dibujarCelda(this, celda, densidad) }
        }
        return bitmap
    }

    /**
     * Renderiza la barra dentro de una caja [anchoCaja]x[altoCaja], escalada y
     * colocada según [EncajeDelMarcador].
     *
     * [densidadDelCuadro] (px por dp) fija la densidad con que se mide la barra;
     * sin ella se usa la del contexto.
     */
    fun alRecuadro(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoCaja: Int,
        altoCaja: Int,
        equipos: EquiposDelMarcador = EquiposDelMarcador(),
        celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
        densidadDelCuadro: Float? = null,
    ): Bitmap {
        val w = anchoCaja.coerceAtLeast(1)
        val h = altoCaja.coerceAtLeast(1)
        val densidad = densidadDelCuadro?.let { Density(it) } ?: Density(contexto)
        // The bar is measured without anchoMaxPx, so names are capped by anchoNombre rather than
        // by the box. The whole bar is then scaled to fit.
        val barra = bitmap(contexto, estilo, datos, densidad = densidad, equipos = equipos, celdas = celdas)
        val salida = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(salida)
        val enc = EncajeDelMarcador.en(barra.width, barra.height, w, h)
        // When the fit leaves no area, nothing is drawn and the result is a transparent bitmap of
        // the box size.
        if (enc.ancho > 0 && enc.alto > 0) {
            // A scaled copy is made only when the size changes. createScaledBitmap is called with
            // filtering on.
            val escalado = if (enc.ancho == barra.width && enc.alto == barra.height) {
                barra
            } else {
                Bitmap.createScaledBitmap(barra, enc.ancho, enc.alto, true)
            }
            canvas.drawBitmap(escalado, enc.x.toFloat(), enc.y.toFloat(), null)
        }
        return salida
    }

    /** Mide la barra sin dibujarla: las celdas con su caja, para disponerlas con widgets. */
    fun disponer(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoMaxPx: Int? = null,
        equipos: EquiposDelMarcador = EquiposDelMarcador(),
        densidad: Density = Density(contexto),
        celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
    ): MarcadorDispuesto {
        val medido = medir(contexto, estilo, datos, anchoMaxPx, equipos, densidad, celdas)
        return MarcadorDispuesto(
            ancho = medido.ancho,
            alto = medido.alto,
            celdas = medido.celdas.map {
                // Only the piece, text and box are exposed. Colours, rounding and the text layout
                // stay internal.
                CeldaDibujada(it.pieza, it.texto, it.x, it.y, it.ancho, it.alto)
            },
        )
    }

    /**
     * Renderiza la barra **sobre el cuadro**: el bitmap tiene el tamaño del cuadro
     * y la barra va colocada en él según [ancla].
     */
    fun enElCuadro(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoCuadro: Int,
        altoCuadro: Int,
        equipos: EquiposDelMarcador = EquiposDelMarcador(),
        ancla: OverlayAnchor = OverlayAnchor.TOP_LEFT,
        densidad: Density? = null,
        celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
    ): Bitmap {
        val puesto = medirEnElCuadro(contexto, estilo, datos, anchoCuadro, altoCuadro, equipos, ancla, densidad, celdas)
        val bitmap = Bitmap.createBitmap(puesto.ancho, puesto.alto, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(android.graphics.Canvas(bitmap))
        val dibujo = CanvasDrawScope()
        dibujo.draw(
            density = puesto.densidad,
            layoutDirection = LayoutDirection.Ltr,
            canvas = canvas,
            size = Size(puesto.ancho.toFloat(), puesto.alto.toFloat()),
        ) {
            // Las celdas se miden desde (0,0); el ancla se resuelve corriendo el
            // origen hacia donde corresponde.
            drawContext.transform.translate(puesto.x.toFloat(), puesto.y.toFloat())
            // The translation is undone in finally, so the draw transform is left as it was found
            // even if drawing a cell throws.
            try {
                puesto.barra.celdas.forEach { celda -> dibujarCelda(this, celda, puesto.densidad) }
            } finally {
                drawContext.transform.translate(-puesto.x.toFloat(), -puesto.y.toFloat())
            }
        }
        return bitmap
    }

    /** Dimensiones y caja de la barra sobre el cuadro, sin dibujarla. */
    fun disponerEnElCuadro(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoCuadro: Int,
        altoCuadro: Int,
        equipos: EquiposDelMarcador = EquiposDelMarcador(),
        ancla: OverlayAnchor = OverlayAnchor.TOP_LEFT,
    ): MarcadorEnElCuadro {
        // This always measures with the derived density and with every time cell. Its boxes match
        // enElCuadro only when that is called with density null and CeldasDelMarcador.TODAS.
        val puesto = medirEnElCuadro(contexto, estilo, datos, anchoCuadro, altoCuadro, equipos, ancla, densidadPedida = null)

        return MarcadorEnElCuadro(
            ancho = puesto.ancho,
            alto = puesto.alto,
            x = puesto.x,
            y = puesto.y,
            margen = puesto.margen,
            barra = MarcadorDispuesto(
                ancho = puesto.barra.ancho,
                alto = puesto.barra.alto,
                celdas = puesto.barra.celdas.map {
                    CeldaDibujada(it.pieza, it.texto, it.x, it.y, it.ancho, it.alto)
                },
            ),
        )
    }

    /** Lo que comparten el bitmap sobre el cuadro y su disposición para widgets. */
    private fun medirEnElCuadro(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoCuadro: Int,
        altoCuadro: Int,
        equipos: EquiposDelMarcador,
        ancla: OverlayAnchor,
        densidadPedida: Density?,
        celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
    ): PuestoEnElCuadro {
        val w = anchoCuadro.coerceAtLeast(1)
        val h = altoCuadro.coerceAtLeast(1)
        // Sin densidad pedida, 1 dp equivale a 1/640 del ancho del cuadro.
        val densidad = densidadPedida ?: Density(w / MarcadorAlAire.anchoDelTablero)
        // The margin is in dp, scaled by the derived density. A 1280 px wide frame gives density
        // 2, so every dp becomes 2 px.
        val margen = with(densidad) { MarcadorAlAire.margenDelCuadro.roundToPx() }
        // The frame width is passed as anchoMaxPx, so names are capped to their share of 96 % of
        // the frame.
        val barra = medir(contexto, estilo, datos, anchoMaxPx = w, equipos = equipos, densidad = densidad, celdas = celdas)

        val x = MarcadorAlAire.xDeLaBarra(w, h, barra.ancho, margen, ancla)
        val y = when (ancla) {
            OverlayAnchor.BOTTOM_LEFT, OverlayAnchor.BOTTOM_RIGHT -> h - margen - barra.alto
            OverlayAnchor.CENTER -> (h - barra.alto) / 2
            else -> margen
        }
        return PuestoEnElCuadro(
            ancho = w,
            alto = h,
            x = x.coerceAtLeast(0),
            y = y.coerceAtLeast(0),
            margen = margen,
            barra = barra,
            densidad = densidad,
        )
    }

    /** Mide el marcador entero: renglones, celdas y dimensiones del bitmap. */
    private fun medir(
        contexto: Context,
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        anchoMaxPx: Int?,
        equipos: EquiposDelMarcador,
        densidad: Density,
        celdas: CeldasDelMarcador,
    ): Medido {
        // Measuring and drawing must use the same density. The layouts measured here are drawn
        // later as they are, without being measured again.
        val medidor = TextMeasurer(createFontFamilyResolver(contexto), densidad, LayoutDirection.Ltr)
        val planos = planos(estilo, datos, densidad, equipos, celdas)

        // Tope de un nombre cuando no hay ancho máximo de la imagen.
        val anchoNombre = with(densidad) { MarcadorAlAire.anchoNombre.roundToPx() }
        // y is mutated inside the flatMap lambda, so rows are stacked in list order. Each row
        // first adds its aireArriba and then its own height.
        var y = 0
        val celdasMedidas = planos.flatMap { fila ->
            y += fila.aireArriba
            val altoFila = fila.alto
            // Primera pasada: todos los textos sin tope de ancho.
            val baseMedidas = fila.celdas.map { medirTexto(medidor, it.texto, it.estilo, null) }
            val nombres = baseMedidas.indices.filter { fila.celdas[it].esNombre }
            val medidas = baseMedidas.toMutableList()
            if (nombres.isNotEmpty()) {
                // El ancho fijo de esta fila: las celdas que no son nombre.
                val fijo = baseMedidas.indices
                    .filterNot { it in nombres }
                    .sumOf { anchoDe(fila.celdas[it], baseMedidas[it]) }
                // Con ancho máximo, cada nombre recibe su parte del 96 % que dejan
                // las celdas fijas; los que no caben se re-miden con tope.
                val capCanvas = anchoMaxPx?.let { ((it * MarcadorAlAire.fraccionAncho).toInt() - fijo) / nombres.size }
                // The cap is only applied when a name's unconstrained width is strictly greater
                // than it. A name that fits keeps its first-pass layout. For example, with
                // anchoMaxPx 1000, fixed cells of 200 and two names, each name gets (960 - 200) /
                // 2 = 380 px. Its crest, crest gap and both paddings are then subtracted from that
                // share.
                nombres.forEach { i ->
                    val celda = fila.celdas[i]
                    // Without anchoMaxPx the cap is anchoNombre minus the crest share only. The
                    // paddings are not subtracted here, unlike the capCanvas path.
                    val reserva = (anchoNombre - escudoDe(celda)).coerceAtLeast(0)
                    // A negative share, when the fixed cells already exceed 96 %, is clamped to 0.
                    // medirTexto then raises it to one pixel, so the name collapses to its
                    // ellipsis.
                    val tope = capCanvas?.let { (it - escudoDe(celda) - celda.rellenoInicial - celda.rellenoFinal).coerceAtLeast(0) }
                        ?: reserva
                    val anchoBase = baseMedidas[i].size.width
                    if (anchoBase > tope) {
                        medidas[i] = medirTexto(medidor, celda.texto, celda.estilo, maxWidthPx = tope)
                    }
                }
            }
            // x restarts at 0 on every row and cells follow each other with no gap. A row's width
            // is therefore the sum of its cell widths.
            var x = 0
            val celdasDeLaFila = fila.celdas.mapIndexed { i, celda ->
                val ancho = anchoDe(celda, medidas[i])
                CeldaMedida(
                    pieza = celda.pieza, texto = celda.texto,
                    x = x, y = y, ancho = ancho, alto = altoFila,
                    fondo = celda.fondo, colorTexto = celda.colorTexto, redondeo = celda.redondeo,
                    radio = celda.radio, rellenoInicial = celda.rellenoInicial, rellenoFinal = celda.rellenoFinal, escudo = celda.escudo,
                    colorDelBorde = celda.colorDelBorde, separacionEscudo = celda.separacionEscudo,
                    escudoAlFinal = celda.escudoAlFinal, logo = celda.logo,
                    layout = medidas[i],
                ).also { x += ancho }
            }
            // A row's height comes from Fila.alto, never from its text. Text taller than the row
            // is still centred and can spill past the cell.
            y += altoFila
            celdasDeLaFila
        }

        // The bitmap is as wide as the widest row. Narrower rows stay left-aligned and leave
        // transparent space to their right, as when the names row and the score row in
        // DOS_RENGLONES differ.
        val anchoMaximo = celdasMedidas.maxOfOrNull { it.derecha } ?: 0
        return Medido(
            celdas = celdasMedidas,
            ancho = anchoMaximo.coerceAtLeast(1),
            alto = y.coerceAtLeast(1),
        )
    }

    private fun medirTexto(
        medidor: TextMeasurer,
        texto: String,
        estilo: TextStyle,
        maxWidthPx: Int?,
    ): TextLayoutResult {
        // Without a cap the text is measured at its natural width, with no ellipsis and no line
        // limit.
        if (maxWidthPx == null) {
            return medidor.measure(text = AnnotatedString(texto), style = estilo)
        }
        return medidor.measure(
            text = AnnotatedString(texto),
            style = estilo,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            constraints = Constraints(maxWidth = maxWidthPx.coerceAtLeast(1)),
        )
    }

    /** Ancho de una celda: sus rellenos y su texto, más el escudo y su separación. */
    private fun anchoDe(plano: PlanoCelda, layout: TextLayoutResult): Int =
        plano.rellenoInicial + layout.size.width + escudoDe(plano) + plano.rellenoFinal

    /** Lo que la celda reserva para el escudo y el aire hasta su texto. */
    private fun escudoDe(plano: PlanoCelda): Int =
        if (plano.escudo > 0) plano.escudo + plano.separacionEscudo else 0

    /** Rellena la celda, luego su borde de equipo si lo hay, el escudo y el texto. */
    private fun dibujarCelda(scope: DrawScope, celda: CeldaMedida, densidad: Density) {
        val forma = contornoDeEsquinas(scope, celda)
        if (forma == null) {
            scope.drawRect(celda.fondo, Offset(celda.x.toFloat(), celda.y.toFloat()), Size(celda.ancho.toFloat(), celda.alto.toFloat()))
        } else {
            scope.drawPath(forma, celda.fondo)
        }
        val measured = celda.layout
        val centroY = celda.y + celda.alto / 2f
        // The team border is drawn after the fill and before the crest and text, so both stay on
        // top of it.
        celda.colorDelBorde?.let {
            dibujarElBordeDelEquipo(
                scope,
                celda,
                with(densidad) { MarcadorAlAire.bordeDelEquipo.roundToPx() }.toFloat(),
                it,
            )
        }
        // With a crest at the start, text begins after the crest and its gap. With the crest at
        // the end, text begins at the start padding and the crest sits against the end padding.
        val xTexto = if (celda.escudo > 0) {
            val lado = celda.escudo.toFloat()
            val centroX = if (celda.escudoAlFinal) {
                celda.derecha - celda.rellenoFinal - lado / 2f
            } else {
                celda.x + celda.rellenoInicial + lado / 2f
            }
            scope.dibujarEscudo(
                Offset(centroX, centroY),
                lado,
                0f,
                null,
                celda.logo,
                celda.logo == null,
                with(densidad) { MarcadorAlAire.contornoDelEscudo.roundToPx() }.toFloat(),
            )
            if (celda.escudoAlFinal) {
                (celda.x + celda.rellenoInicial).toFloat()
            } else {
                centroX + lado / 2f + celda.separacionEscudo
            }
        } else {
            // Without a crest, text is centred on the whole cell. For example, ancho 100 with text
            // 60 wide puts it at x + 20.
            celda.x + (celda.ancho - measured.size.width) / 2f
        }
        // Vertical centring works the same way. For example, alto 40 with text 24 high puts it at
        // y + 8.
        val yTextoRef = centroY - measured.size.height.toFloat() / 2f
        scope.drawText(
            textLayoutResult = measured,
            color = celda.colorTexto,
            topLeft = Offset(xTexto, yTextoRef),
        )
    }

    /**
     * El borde del equipo: una franja de [grosor] en la parte de abajo de la celda.
     * Dibuja la ruta completa de la celda recortada a la franja, así que sigue sus
     * esquinas redondeadas.
     */
    private fun dibujarElBordeDelEquipo(
        scope: DrawScope,
        celda: CeldaMedida,
        grosor: Float,
        color: Color,
    ) {
        // The thickness is rounded to whole pixels, so at a low density it can become 0 and then
        // no border is drawn.
        if (grosor <= 0f) return
        val y = celda.abajo - grosor
        val clip = Path().apply {
            addRect(
                Rect(
                    celda.x.toFloat(),
                    y,
                    celda.derecha.toFloat(),
                    celda.abajo.toFloat(),
                ),
            )
        }
        // The full cell outline is intersected with the bottom strip, so the border follows any
        // rounded bottom corners. Without rounding it is a plain rectangle of the same strip.
        scope.clipPath(clip, ClipOp.Intersect) {
            val ruta = contornoDeEsquinas(this, celda)
            if (ruta == null) {
                drawRect(color, Offset(celda.x.toFloat(), y), Size(celda.ancho.toFloat(), grosor))
            } else {
                drawPath(ruta, color)
            }
        }
    }

    /**
     * El contorno de la celda como UNA sola ruta, con las esquinas redondeadas según
     * su [Redondeo]; `null` si no lleva redondeo. La misma ruta sirve para el relleno
     * y para el borde del equipo.
     */
    private fun contornoDeEsquinas(scope: DrawScope, celda: CeldaMedida): Path? {
        // A null result tells callers to draw a plain rectangle instead of a path.
        if (celda.redondeo == Redondeo.NINGUNO) return null
        val r = celda.radio.toFloat()
        val curvo = CornerRadius(r)
        val recto = CornerRadius.Zero
        // IZQUIERDA rounds both left corners, top and bottom. DERECHA does the same on the right,
        // and AMBOS rounds all four.
        val izquierdaCurva = celda.redondeo == Redondeo.IZQUIERDA || celda.redondeo == Redondeo.AMBOS
        val derechaCurva = celda.redondeo == Redondeo.DERECHA || celda.redondeo == Redondeo.AMBOS
        return androidx.compose.ui.graphics.Path().apply {
            addRoundRect(
                RoundRect(
                    left = celda.x.toFloat(),
                    top = celda.y.toFloat(),
                    right = celda.derecha.toFloat(),
                    bottom = celda.abajo.toFloat(),
                    topLeftCornerRadius = if (izquierdaCurva) curvo else recto,
                    topRightCornerRadius = if (derechaCurva) curvo else recto,
                    bottomRightCornerRadius = if (derechaCurva) curvo else recto,
                    bottomLeftCornerRadius = if (izquierdaCurva) curvo else recto,
                ),
            )
        }
    }

    /**
     * Organiza las filas según el estilo, cada una con su alto y sus celdas ordenadas.
     * Las celdas de nombre llevan escudo y color de equipo; las demás, redondeos
     * según su posición.
     *
     * @param celdas cuáles celdas de tiempo lleva el marcador.
     */
    private fun planos(
        estilo: EstiloMarcador,
        datos: DatosMarcador,
        densidad: Density,
        equipos: EquiposDelMarcador,
        celdas: CeldasDelMarcador,
    ): List<Fila> {
        val panel = esquemaLivestudio.background
        val marcador = esquemaLivestudio.surfaceDim
        val colorTexto = esquemaLivestudio.onSurface

        val rellenoH = with(densidad) { MarcadorAlAire.rellenoCelda.roundToPx() }
        val rellenoReloj = with(densidad) { MarcadorAlAire.rellenoNumero.roundToPx() }
        val altoCelda = with(densidad) { MarcadorAlAire.altoCelda.roundToPx() }
        val altoResultado = with(densidad) { MarcadorAlAire.altoResultado.roundToPx() }
        val ladoEscudo = with(densidad) { MarcadorAlAire.ladoEscudo.roundToPx() }
        val gapEscudo = with(densidad) { MarcadorAlAire.separacionEscudo.roundToPx() }
        // Un único radio para todos los redondeos.
        val radio = with(densidad) { MarcadorAlAire.radio.roundToPx() }

        fun celdaTiempo(rellenoH: Int, tipo: Pieza, texto: String, redondeo: Redondeo, estilo: TextStyle): PlanoCelda =
            PlanoCelda(
                pieza = tipo,
                texto = texto,
                estilo = estilo,
                rellenoInicial = rellenoH, rellenoFinal = rellenoH,
                fondo = if (tipo == Pieza.PERIODO) MarcadorAlAire.fondoMinuto else MarcadorAlAire.fondoReloj,
                colorTexto = if (tipo == Pieza.PERIODO) MarcadorAlAire.colorMinuto else MarcadorAlAire.colorReloj,
                redondeo = redondeo,
                radio = radio,
            )

        // A crest and a team border appear only when team data is given. With null, no crest space
        // is reserved and colorDelBorde stays null.
        fun celdaNombre(
            pieza: Pieza,
            texto: String,
            equipo: EquipoAlAire?,
            redondeo: Redondeo,
            escudoAlFinal: Boolean,
        ) = PlanoCelda(
            pieza = pieza,
            texto = texto,
            estilo = MarcadorAlAire.nombre,
            rellenoInicial = rellenoH, rellenoFinal = rellenoH,
            fondo = panel, colorTexto = colorTexto,
            redondeo = redondeo,
            radio = radio,
            esNombre = true, escudo = if (equipo == null) 0 else ladoEscudo,
            colorDelBorde = equipo?.colorPrincipal?.let { Color(it) }, separacionEscudo = gapEscudo,
            escudoAlFinal = escudoAlFinal, logo = equipo?.logo,
        )

        fun celdaResultado(relleno: Int, pieza: Pieza, numero: String, redondeo: Redondeo, estilo: TextStyle) =
            PlanoCelda(
                pieza = pieza, texto = numero, estilo = estilo,
                rellenoInicial = relleno, rellenoFinal = relleno,
                fondo = marcador, colorTexto = colorTexto,
                redondeo = redondeo,
                radio = radio,
            )

        // Celdas de tiempo: periodo y reloj, según las celdas activadas y solo si
        // tienen texto; la última redondea a la derecha.
        val pedidas = buildList {
            // The order is always period first, then clock. A blank text drops its cell, and
            // whichever cell is last receives the right-hand rounding.
            if (celdas.mostrarPeriodo) add(Pieza.PERIODO to datos.periodo)
            if (celdas.mostrarTiempo) add(Pieza.MINUTO to datos.relojDeLaBarra)
        }
            .filter { (_, texto) -> texto.isNotBlank() }
        val tiempo = pedidas.mapIndexed { indice, (pieza, texto) ->
            val estilo = if (pieza == Pieza.PERIODO) MarcadorAlAire.periodo else MarcadorAlAire.minuto
            val redondeo = if (indice == pedidas.lastIndex) Redondeo.DERECHA else Redondeo.NINGUNO
            celdaTiempo(rellenoReloj, pieza, texto, redondeo, estilo)
        }

        return when (estilo) {
            EstiloMarcador.BARRA -> {
                // In BARRA the visitor cell closes the right end only when no time cells follow.
                // Otherwise the last time cell carries that curve.
                val curvaDerecha = if (tiempo.isEmpty()) Redondeo.DERECHA else Redondeo.NINGUNO
                val celdas = arrayOf(
                    celdaNombre(Pieza.LOCAL, datos.local, equipos.local, Redondeo.IZQUIERDA, escudoAlFinal = false),
                    celdaResultado(rellenoReloj, Pieza.RESULTADO, datos.resultado, Redondeo.NINGUNO, MarcadorAlAire.resultado),
                    celdaNombre(Pieza.VISITANTE, datos.visitante, equipos.visitante, curvaDerecha, escudoAlFinal = true),
                )
                listOf(Fila(altoCelda, celdas.toList() + tiempo))
            }
            EstiloMarcador.DOS_RENGLONES -> {
                val nombres = Fila(
                    altoCelda,
                    listOf(
                        celdaNombre(Pieza.LOCAL, datos.local, equipos.local, Redondeo.IZQUIERDA, escudoAlFinal = false),
                        celdaNombre(Pieza.VISITANTE, datos.visitante, equipos.visitante, Redondeo.DERECHA, escudoAlFinal = true),
                    ),
                )
                val marcadorFila = Fila(
                    altoResultado,
                    listOf(
                        celdaResultado(rellenoReloj, Pieza.RESULTADO, datos.resultado, if (tiempo.isEmpty()) Redondeo.AMBOS else Redondeo.IZQUIERDA, MarcadorAlAire.golesGrande),
                    ) + tiempo,
                )
                listOf(nombres, marcadorFila)
            }
            EstiloMarcador.COMPACTA -> listOf(
                Fila(
                    altoCelda,
                    listOf(celdaResultado(rellenoReloj, Pieza.RESULTADO, datos.resultado, if (tiempo.isEmpty()) Redondeo.AMBOS else Redondeo.IZQUIERDA, MarcadorAlAire.resultado)) + tiempo,
                ),
            )
        }
    }

    /** Receta intermedia: celda con texto plano. */
    private class PlanoCelda(
        val pieza: Pieza,
        val texto: String,
        val estilo: TextStyle,
        val rellenoInicial: Int,
        val rellenoFinal: Int,
        val fondo: Color,
        val colorTexto: Color,
        val redondeo: Redondeo,
        val radio: Int,
        val esNombre: Boolean = false,
        val escudo: Int = 0,
        val colorDelBorde: Color? = null,
        val separacionEscudo: Int = 0,
        val escudoAlFinal: Boolean = false,
        val logo: Bitmap? = null,
    )

    /** Un renglón de planos: su alto, sus celdas y el aire encima. */
    private class Fila(
        val alto: Int,
        val celdas: List<PlanoCelda>,
        val aireArriba: Int = 0,
    )

    /** Resultado interno de medir: celdas con su caja y el tamaño total del bitmap. */
    private class Medido(
        val celdas: List<CeldaMedida>,
        val ancho: Int,
        val alto: Int,
    )

    /** El cuadro ya acomodado: la barra medida y la caja con la que va sobre él. */
    private class PuestoEnElCuadro(
        val ancho: Int,
        val alto: Int,
        val x: Int,
        val y: Int,
        val margen: Int,
        val barra: Medido,
        val densidad: Density,
    )

    /** Celda ya acomodada y medida dentro del bitmap. */
    private class CeldaMedida(
        val pieza: Pieza,
        val texto: String,
        val x: Int,
        val y: Int,
        val ancho: Int,
        val alto: Int,
        val fondo: Color,
        val colorTexto: Color,
        val redondeo: Redondeo,
        val radio: Int,
        val rellenoInicial: Int,
        val rellenoFinal: Int,
        val escudo: Int,
        val colorDelBorde: Color?,
        val separacionEscudo: Int,
        val escudoAlFinal: Boolean,
        val logo: Bitmap?,
        val layout: TextLayoutResult,
    ) {
        // derecha and abajo are exclusive edges, the first pixel past the cell.
        val derecha: Int get() = x + ancho
        val abajo: Int get() = y + alto
    }
}
