/*
 * Turns overlay items into Android views and keeps them fed with on-air data. escenaEmitidaDe
 * builds the scene a plate shows from the chosen scene, the current match and the resolved league.
 * OverlayViewBinder wraps most overlays in a FrameLayout whose child 0 is the view that matters,
 * and its apply, limit and show methods find that child again by casting index 0. Most inner views
 * draw through a Compose helper into a Bitmap, report that bitmap's size in onMeasure, and skip a
 * new render when the inputs match the last one. Settings, league and saved scene come from
 * SharedPreferences, read lazily on first use.
 */
package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.core.CeldasDelMarcador
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.OverlayAnchor
import dev.lanrorel.livestudio.core.OverlayItem
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.ui.theme.MarcadorAlAire
import dev.lanrorel.livestudio.ui.theme.OverlayAlAire

import kotlin.math.roundToInt

/**
 * Arma la escena que sale al aire a partir de la [escena] elegida, el [partido] en curso y
 * los equipos de la [liga]. El nombre de cada equipo sale de la liga si no está en blanco;
 * si no, del partido.
 */
fun escenaEmitidaDe(
    escena: Escena,
    placa: Placa,
    partido: MatchState?,
    liga: LigaDelPartido,
    cargarLogo: (String?) -> Bitmap?,
): EscenaAlAire {
    // Only FINAL is kept as FINAL, and every other scene goes out as ESPERA.
    val emitida = if (escena == Escena.FINAL) EscenaEmitida.FINAL else EscenaEmitida.ESPERA

    fun equipoDe(nombreDelPartido: String?, deLaLiga: Equipo?): EquipoDeLaEscena {
        // The name is the league's name when that is not blank, then the match's name, then an
        // empty name. For example, a league name of spaces and a match name of Norte gives Norte.
        val nombre = deLaLiga?.nombre?.takeIf { !it.isBlank() } ?: nombreDelPartido ?: ""
        // The loader is called even when there is no league team, with a null name. The cached
        // loader used by escenaDeLaPlaca returns null for that.
        val logo = cargarLogo(deLaLiga?.logo)
        return EquipoDeLaEscena(nombre, logo, deLaLiga?.colorAsignado)
    }

    val local = equipoDe(partido?.equipo1, liga.local)
    val visitante = equipoDe(partido?.equipo2, liga.visitante)
    val nombreDeLaLiga = liga.liga?.nombre
    // Builds the score text as the first score, a space, GUION, a space and the second score. For
    // example, 2 and 1 give "2 GUION 1" with GUION's value in the middle. With no match the score
    // text is empty.
    val marcador = partido?.let { "${it.marcador1} ${DatosMarcador.GUION} ${it.marcador2}" } ?: ""
    return EscenaAlAire(emitida, local, visitante, nombreDeLaLiga, marcador)
}

/**
 * OverlayCompositor calls create to mount a view and applyText to push rendered text. The other
 * public methods take a view made here and give up silently when its shape doesn't match.
 */
class OverlayViewBinder(private val context: Context) {

    /**
     * These lazy fields are only built on first access, so building a binder does not touch
     * preferences or league data.
     */
    private val ligaDeLaApp by lazy { ligaAlAireDeLaApp(context) }
    private val ligaDelPartido by lazy { LigaDelPartidoGuardada(context) }
    private val prefs by lazy { context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE) }
    private val escenaGuardada by lazy { EscenaGuardada(prefs, context) }
    /**
     * Logo bitmaps are cached by logo name for as long as the binder lives.
     */
    private val logos = mutableMapOf<String, Bitmap?>()

    fun create(item: OverlayItem): View {
        // Only the tag "marcador" gets a scoreboard. Every other item gets the generic container
        // below.
        if (item.tag == "marcador") return createMarcador(item)

        val padre = FrameLayout(context)
        // The text view is added first so that applyText finds it at index 0. Each child's default
        // anchor applies only when the item has no anchor, and a set anchor places all three
        // children at the same spot.
        padre.addView(
            VistaDelTexto(context),
            placed(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, item.anchor ?: OverlayAnchor.TOP_LEFT),
        )
        item.animationName?.let { nombre ->
            padre.addView(
                VistaDeLaAnimacion(context).apply { animacion = nombre },
                placed(px(OverlayAlAire.ladoAnimacion), px(OverlayAlAire.ladoAnimacion), item.anchor ?: OverlayAnchor.CENTER),
            )
        }
        item.imageName?.let { nombre ->
            padre.addView(
                VistaDeLaImagen(context).apply { imagen = nombre },
                placed(px(OverlayAlAire.ladoImagen), px(OverlayAlAire.ladoImagen), item.anchor ?: OverlayAnchor.BOTTOM_RIGHT),
            )
        }
        // The container is tagged with the item id, matching the key the compositor uses in its
        // views map.
        padre.tag = item.id
        return padre
    }

    /**
     * The default style is read from saved settings at call time, through a new reader each call.
     */
    fun createMarcador(item: OverlayItem, estilo: EstiloMarcador = ajustes().leer().estilo): View {
        // This container places the bar itself in onLayout, so the bar's own layout params do not
        // position it.
        val padre = EnvaseDelMarcador(context, item.anchor ?: OverlayAnchor.TOP_LEFT, context.dp(EDGE_MARGIN_DP))
        val barra = VistaDelMarcador(context)
        barra.estilo = estilo
        // This first render uses the bar's default data, teams and cells until applyMarcador
        // supplies real ones.
        barra.redibujar()
        padre.addView(barra, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        padre.tag = item.id
        return padre
    }

    /**
     * The order matters. Data come from the variables, the league is resolved from the team names
     * plus the saved match league, and the league's style wins only while the user has made no
     * style choice. Cells always come from settings. redibujar then renders only if something
     * changed.
     */
    fun applyMarcador(view: View, variables: Map<String, String>) {
        val barra = barraDe(view) ?: return
        val datos = DatosMarcador.de(variables)
        val liga = ligaDeLaApp.resolver(datos.local, datos.visitante, ligaDelPartido.leer())
        barra.datos = datos
        barra.equipos = equiposDe(liga)
        val ajuste = ajustes()
        if (!ajuste.tieneEleccion()) liga.estilo?.let { barra.estilo = it }
        barra.celdas = ajuste.leer().celdas
        barra.redibujar()

        // The accessibility text follows the final style. COMPACTA states just the two goal
        // counts, and other styles add both team names.
        view.contentDescription =
            if (barra.estilo == EstiloMarcador.COMPACTA) {
                context.getString(R.string.pulido_marcador_descripcion_min, barra.datos.golLocal, barra.datos.golVisitante)
            } else {
                context.getString(
                    R.string.pulido_marcador_descripcion,
                    barra.datos.local,
                    barra.datos.golLocal,
                    barra.datos.golVisitante,
                    barra.datos.visitante,
                )
            }
    }

    fun limitarMarcador(view: View, anchoCuadroPx: Int) {
        val barra = barraDe(view) ?: return
        // La píldora compacta va fija a su tamaño: el tope es para la barra, no para ella.
        if (barra.estilo == EstiloMarcador.COMPACTA) return
        // The cap is the frame width minus a margin on each side, never below 1. For example, at
        // density 2 the margin is 48 px, so a 1280 px frame gives 1184, and a 50 px frame gives 1.
        barra.tope = (anchoCuadroPx - context.dp(EDGE_MARGIN_DP) * 2).coerceAtLeast(1)
        barra.redibujar()
    }

    fun marcadorEnElCuadro(
        view: View,
        anchoCuadro: Int,
        altoCuadro: Int,
        ancla: OverlayAnchor = OverlayAnchor.TOP_LEFT,
        densidad: Density? = null,
    ): Bitmap? {
        // Returns null for any view that is not a scoreboard container. Otherwise it hands over
        // the bar's current style, data, teams and cells, so the result matches the last state
        // pushed to the view.
        val barra = barraDe(view) ?: return null
        return MarcadorCompose.enElCuadro(
            context, barra.estilo, barra.datos, anchoCuadro, altoCuadro, barra.equipos, ancla, densidad, barra.celdas,
        )
    }

    /**
     * The bar is child 0 of the EnvaseDelMarcador built by createMarcador. A cast that fails gives
     * null.
     */
    private fun barraDe(view: View) = (view as? ViewGroup)?.getChildAt(0) as? VistaDelMarcador

    fun ajustesDelMarcador(): AjustesDelMarcador = ajustes().leer()

    fun equiposDelMarcador(datos: DatosMarcador): EquiposDelMarcador =
        equiposDe(ligaDeLaApp.resolver(datos.local, datos.visitante, ligaDelPartido.leer()))

    private fun equiposDe(liga: LigaDelPartido) = EquiposDelMarcador(equipoDe(liga.local), equipoDe(liga.visitante))

    /**
     * The league's first two teams are used as local and visitor. A missing league or team gives a
     * null entry.
     */
    fun equiposDeLaLiga(liga: Liga?): EquiposDelMarcador = EquiposDelMarcador(equipoDe(liga?.equipos?.getOrNull(0)), equipoDe(liga?.equipos?.getOrNull(1)))

    private fun equipoDe(equipo: Equipo?) = equipo?.let { EquipoAlAire(it.colorAsignado, logo(it.logo)) }

    /**
     * A null name means no logo and is not cached.
     */
    private fun logo(nombre: String?): Bitmap? {
        if (nombre == null) return null
        // También se guarda el resultado nulo, para no volver a intentar la carga.
        if (logos.containsKey(nombre)) return logos[nombre]
        val cargado = LogosAlAire.cargar(context, nombre)
        logos[nombre] = cargado
        return cargado
    }

    /**
     * Each call builds a new reader over the same preferences file and reads the match league
     * again, so it always reflects current settings.
     */
    private fun ajustes() = EstiloMarcadorGuardado(context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE), context, ligaDelPartido.leer())

    /**
     * VistaDelTexto ignores text equal to what it last drew, so repeated calls with unchanged text
     * do no rendering.
     */
    fun applyText(view: View, text: String) {
        // On a scoreboard container the first child is a VistaDelMarcador, not a VistaDelTexto, so
        // the cast gives null and nothing happens.
        val padre = view as? ViewGroup ?: return
        (padre.getChildAt(0) as? VistaDelTexto)?.ponerTexto(text)
    }

    /**
     * The default scene is read from saved state when the call is made. redibujar does nothing
     * until the view has a size, so the first real render comes from onSizeChanged.
     */
    fun createPlaca(placa: Placa, escena: EscenaAlAire = escenaDeLaPlaca(placa)): View {
        val padre = FrameLayout(context).apply { contentDescription = context.getString(R.string.placa_descripcion) }
        padre.addView(
            VistaDeLaPlaca(context).apply {
                this.placa = placa
                this.escena = escena
                redibujar()
            },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        return padre
    }

    /**
     * soltarCuadro must run before redibujar. While a delivered frame is shown, redibujar returns
     * at once, and releasing it also clears the last key so the new plate is rendered.
     */
    fun applyPlaca(view: View, placa: Placa, escena: EscenaAlAire = escenaDeLaPlaca(placa)) {
        val tarjeta = tarjetaDe(view) ?: return
        tarjeta.placa = placa
        tarjeta.escena = escena
        tarjeta.soltarCuadro()
        tarjeta.redibujar()
    }

    /**
     * After this call the plate stops drawing itself until applyPlaca releases the frame.
     */
    fun mostrarCuadroDePlaca(view: View, cuadro: Bitmap) {
        tarjetaDe(view)?.mostrarCuadro(cuadro)
    }

    /**
     * Unlike the other factories, this view is returned bare with no wrapping FrameLayout. That is
     * why mostrarCuadroDeLaCapa casts the view itself.
     */
    fun createCuadroDeLaCapa(): View = VistaDelCuadroDeLaCapa(context)

    fun mostrarCuadroDeLaCapa(view: View, cuadro: Bitmap?, lugar: LugarEnElCuadro?, opacidad: Float = 1f) {
        (view as? VistaDelCuadroDeLaCapa)?.mostrar(cuadro, lugar, opacidad)
    }

    /**
     * With no match on air, both team names are empty when the league is resolved. Logos go
     * through the cached loader.
     */
    internal fun escenaDeLaPlaca(placa: Placa): EscenaAlAire {
        val escena = escenaGuardada.leer()
        val partido = partidoDelAire()
        val liga = ligaDeLaApp.resolver(partido?.equipo1.orEmpty(), partido?.equipo2.orEmpty(), ligaDelPartido.leer())
        return escenaEmitidaDe(escena, placa, partido, liga, ::logo)
    }

    /**
     * Returns null when nothing is saved under the match key. Otherwise it returns whatever the
     * codec decodes.
     */
    private fun partidoDelAire() =
        prefs.getString(context.getString(R.string.partido_key), null)?.let(MatchStateCodec::decode)

    private fun tarjetaDe(view: View) = (view as? ViewGroup)?.getChildAt(0) as? VistaDeLaPlaca

    /**
     * Gravity pins the view to the anchor's corner, or to the center. Margins are set only on the
     * edges the anchor touches. For example, TOP_RIGHT gets edgePx on top and right and 0
     * elsewhere, and CENTER gets no margin.
     */
    private fun placed(width: Int, height: Int, anchor: OverlayAnchor): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(width, height).apply {
            val edgePx = context.dp(EDGE_MARGIN_DP)
            gravity =
                when (anchor) {
                    OverlayAnchor.TOP_LEFT -> Gravity.TOP or Gravity.START
                    OverlayAnchor.TOP_RIGHT -> Gravity.TOP or Gravity.END
                    OverlayAnchor.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
                    OverlayAnchor.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
                    OverlayAnchor.CENTER -> Gravity.CENTER
                }
            setMargins(
                if (anchor == OverlayAnchor.TOP_LEFT || anchor == OverlayAnchor.BOTTOM_LEFT) edgePx else 0,
                if (anchor == OverlayAnchor.TOP_LEFT || anchor == OverlayAnchor.TOP_RIGHT) edgePx else 0,
                if (anchor == OverlayAnchor.TOP_RIGHT || anchor == OverlayAnchor.BOTTOM_RIGHT) edgePx else 0,
                if (anchor == OverlayAnchor.BOTTOM_LEFT || anchor == OverlayAnchor.BOTTOM_RIGHT) edgePx else 0,
            )
        }

    /**
     * dp to px truncates. For example, 24 dp at density 2.625 is 63 px.
     */
    private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Unlike dp above, this rounds to the nearest pixel through Compose's Density.
     */
    private fun px(lado: Dp): Int = with(Density(context)) { lado.roundToPx() }

    /** Pinta el texto del aire como una imagen de `OverlayCompose`, sin pasar por `TextView`. */
    private class VistaDelTexto(context: Context) : View(context) {
        private var imagen: Bitmap? = null
        private var dibujado: String? = null

        /**
         * Equal text skips the render. requestLayout is needed because a new text can give a
         * bitmap of a different size.
         */
        fun ponerTexto(nuevo: String) {
            if (dibujado == nuevo) return
            dibujado = nuevo
            imagen = OverlayCompose.bitmapTexto(context, nuevo)
            requestLayout()
            invalidate()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The view measures as 0 by 0 until the first text arrives.
            setMeasuredDimension(resolveSize(imagen?.width ?: 0, widthMeasureSpec), resolveSize(imagen?.height ?: 0, heightMeasureSpec))
        }

        override fun onDraw(canvas: Canvas) {
            imagen?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    /**
     * Setting datos, equipos, estilo, celdas or tope does not redraw anything. Only redibujar
     * renders.
     */
    class VistaDelMarcador(context: Context) : View(context) {
        private var imagen: Bitmap? = null
        private var dibujado: Clave? = null
        var datos: DatosMarcador = DatosMarcador()

        var equipos: EquiposDelMarcador = EquiposDelMarcador()

        var estilo: EstiloMarcador = EstiloMarcador.BARRA

        var celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS

        var tope: Int? = null

        /** El marcador ya dibujado. */
        internal val dibujo: Bitmap? get() = imagen
        /**
         * This reads 0 before the first render.
         */
        internal val anchoDibujado: Int get() = imagen?.width ?: 0

        fun redibujar() {
            // The five inputs form a key that is compared with the key of the last render. When
            // they are equal, the existing bitmap is kept.
            val ahora = Clave(datos, tope, equipos, estilo, celdas)
            if (dibujado == ahora) return
            dibujado = ahora
            imagen = MarcadorCompose.bitmap(context, estilo, datos, tope, equipos, celdas = celdas)
            requestLayout()
            invalidate()
        }

        private data class Clave(
            val datos: DatosMarcador,
            val tope: Int?,
            val equipos: EquiposDelMarcador,
            val estilo: EstiloMarcador,
            val celdas: CeldasDelMarcador,
        )

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            /**
             * The bar measures at its bitmap's size, so a new bitmap with a different width needs
             * the requestLayout in redibujar.
             */
            setMeasuredDimension(resolveSize(imagen?.width ?: 0, widthMeasureSpec), resolveSize(imagen?.height ?: 0, heightMeasureSpec))
        }

        override fun onDraw(canvas: Canvas) {
            imagen?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    /**
     * Pinta un cuadro sobre la vista, en el lugar que indica `LugarEnElCuadro` (en fracciones
     * del ancho y el alto) y con la opacidad pedida. Sin cuadro o sin lugar no pinta nada.
     */
    class VistaDelCuadroDeLaCapa(context: Context) : View(context) {
        private var cuadro: Bitmap? = null
        private var lugar: LugarEnElCuadro? = null
        private var opacidad = 1f
        /**
         * Bitmap filtering smooths the scaling, since the frame is stretched to the destination
         * box.
         */
        private val pincel = Paint(Paint.FILTER_BITMAP_FLAG)
        /**
         * The rect is reused on every draw, so onDraw allocates nothing.
         */
        private val destino = RectF()

        fun mostrar(nuevo: Bitmap?, en: LugarEnElCuadro?, alfa: Float) {
            val acotada = alfa.coerceIn(0f, 1f)
            // The bitmap is compared by identity. A new Bitmap object triggers a redraw, but
            // changes to the pixels of the same object with the same place and alpha do not.
            if (nuevo === cuadro && en == lugar && acotada == opacidad) return
            cuadro = nuevo
            lugar = en
            opacidad = acotada
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val imagen = cuadro ?: return
            val caja = lugar ?: return
            if (width <= 0 || height <= 0) return
            // The box fractions are scaled by the view size. For example, x 0.5, y 0, width 0.25
            // and height 0.5 on an 800 by 600 view give the rect 400, 0, 600, 300.
            destino.set(caja.x * width, caja.y * height, (caja.x + caja.ancho) * width, (caja.y + caja.alto) * height)
            // Alpha is mapped to 0 to 255 with rounding. For example, 0.5 becomes 128.
            pincel.alpha = (opacidad * 255f).roundToInt().coerceIn(0, 255)
            canvas.drawBitmap(imagen, null, destino, pincel)
        }
    }

    /** Posiciona la barra del marcador según el ancla, a partir de su tamaño medido. */
    class EnvaseDelMarcador(
        context: Context,
        private val ancla: OverlayAnchor,
        private val margen: Int,
    ) : FrameLayout(context) {

        /**
         * super is not called, so only child 0 is placed, using its measured size.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val barra = getChildAt(0) ?: return
            val ancho = right - left
            val alto = bottom - top
            val anchoBarra = barra.measuredWidth
            val altoBarra = barra.measuredHeight
            // The horizontal position comes from MarcadorAlAire.xDeLaBarra, and the vertical
            // position is worked out here.
            val izquierda = MarcadorAlAire.xDeLaBarra(ancho, alto, anchoBarra, margen, ancla).coerceAtLeast(0)

            // For example, with a height of 720, a margin of 48 and a bar 80 tall, the bottom
            // anchors give 592 and CENTER gives 320. The clamp keeps a bar taller than the box at
            // 0.
            val arriba =
                when (ancla) {
                    OverlayAnchor.BOTTOM_LEFT, OverlayAnchor.BOTTOM_RIGHT -> alto - margen - altoBarra
                    OverlayAnchor.CENTER -> (alto - altoBarra) / 2
                    else -> margen
                }.coerceAtLeast(0)
            barra.layout(izquierda, arriba, izquierda + anchoBarra, arriba + altoBarra)
        }
    }

    /** Muestra una imagen del overlay, dibujada por `OverlayCompose` a su lado fijo. */
    private class VistaDeLaImagen(context: Context) : View(context) {
        private var dibujo: Bitmap? = null
        private var lado = 0

        var imagen: String? = null
            set(value) {
                // Setting the same name again does not re-render.
                if (field == value) return
                field = value
                redibujar()
            }

        private fun redibujar() {
            // Clearing the name leaves the last drawing in place.
            val nombre = imagen ?: return
            lado = with(Density(context)) { OverlayAlAire.ladoImagen.roundToPx() }
            dibujo = OverlayCompose.bitmapImagen(context, nombre, lado, lado)
            requestLayout()
            invalidate()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Before any drawing exists, the fixed side is reported as the size.
            setMeasuredDimension(resolveSize(dibujo?.width ?: lado, widthMeasureSpec), resolveSize(dibujo?.height ?: lado, heightMeasureSpec))
        }

        override fun onDraw(canvas: Canvas) {
            dibujo?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    /**
     * Muestra una placa dibujada por `PlacaCompose` al tamaño de la vista, o un cuadro ya
     * dibujado que se le entregue. La placa se vuelve a pedir sólo si cambian la placa, la
     * escena o el tamaño.
     */
    class VistaDeLaPlaca(context: Context) : View(context) {
        var placa: Placa? = null

        var escena: EscenaAlAire = EscenaAlAire()

        private var imagen: Bitmap? = null
        private var dibujado: Clave? = null

        // Mientras haya un cuadro entregado, la vista no pinta la placa por su cuenta.
        private var conCuadro = false

        /**
         * A delivered frame always wins. Nothing is drawn without a placa or before the view has a
         * positive size.
         */
        fun redibujar() {
            if (conCuadro) return
            val actual = placa ?: return
            if (width <= 0 || height <= 0) return
            // Width goes in the high 32 bits and height in the low ones. For example, 1920 by 1080
            // becomes 1920 shl 32 or 1080. The size check above keeps both halves non-negative.
            val tamaño = width.toLong() shl 32 or height.toLong()
            val ahora = Clave(actual, escena, tamaño)
            if (dibujado == ahora) return
            dibujado = ahora
            // There is no requestLayout because the size comes from the parent's spec, not from
            // the bitmap.
            imagen = PlacaCompose.bitmap(context, actual, width, height, escena = escena)
            invalidate()
        }

        /** Muestra un cuadro ya dibujado en lugar de la placa propia. */
        fun mostrarCuadro(cuadro: Bitmap) {
            imagen = cuadro
            conCuadro = true
            invalidate()
        }

        /** Deja de usar el cuadro entregado; la placa vuelve a pintarse sola. */
        fun soltarCuadro() {
            // Releasing the frame does not redraw. Callers call redibujar next, as applyPlaca
            // does.
            if (!conCuadro) return
            conCuadro = false
            dibujado = null
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(medida(widthMeasureSpec), medida(heightMeasureSpec))
        }

        private fun medida(spec: Int) =
            when (MeasureSpec.getMode(spec)) {
                // The view takes all the space offered under AT_MOST or EXACTLY, and measures 0
                // when the size is unspecified.
                MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> MeasureSpec.getSize(spec)
                else -> 0
            }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            if (conCuadro) {
                // El cuadro entregado se adapta al nuevo tamaño, no se vuelve a pedir.
                dibujado = null
                invalidate()
            } else {
                // Cambió el tamaño: se vuelve a pedir del justo.
                dibujado = null
                // Clearing the image means that nothing old is drawn if redibujar returns early,
                // for example when there is no placa.
                imagen = null
                redibujar()
            }
        }

        override fun onDraw(canvas: Canvas) {
            val actual = imagen ?: return
            // A bitmap that already matches the view size is drawn as is, with no scaling.
            if (actual.width == width && actual.height == height) {
                canvas.drawBitmap(actual, 0f, 0f, null)
            } else {
                // Una imagen de otro tamaño se estira al recuadro.
                canvas.drawBitmap(actual, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), null)
            }
        }

        /**
         * The size is packed into a single value, so one equality check covers both width and
         * height.
         */
        private data class Clave(val placa: Placa, val escena: EscenaAlAire, val tamano: Long)
    }

    /**
     * Reproduce una animación cuadro a cuadro mientras la vista está unida a la ventana y
     * visible. Vuelve a contar desde el principio al reaparecer.
     */
    private class VistaDeLaAnimacion(context: Context) : View(context) {
        private var dibujo: DibujoDeAnimacion? = null
        private var imagen: Bitmap? = null
        private var inicio = 0L
        private var lado = 0

        var animacion: String? = null
            set(value) {
                if (field == value) return
                field = value
                preparar()
            }

        private fun preparar() {
            val nombre = animacion ?: return
            lado = with(Density(context)) { OverlayAlAire.ladoAnimacion.roundToPx() }
            // The animation is prepared at the fixed side and its current frame is painted at
            // once.
            dibujo = DibujoDeAnimacion(context, nombre, lado, lado)
            pintarCuadro()
        }

        private fun pintarCuadro() {
            val dibujo = dibujo ?: return
            val duracion = dibujo.duracionMs
            imagen =
                if (duracion <= 0L) {
                    dibujo.bitmap(0f)
                } else {
                    // The phase is the elapsed time modulo the duration, divided by the duration.
                    // For example, 4500 ms into a 2000 ms animation gives 500 / 2000, which is
                    // 0.25.
                    dibujo.bitmap(((SystemClock.uptimeMillis() - inicio) % duracion).toFloat() / duracion)
                }
            invalidate()
        }

        private val CUADRO_DE_LA_ANIMACION_MS = 33L // ~30 fps

        private val reloj =
            object : Runnable {
                override fun run() {
                    pintarCuadro()
                    // The tick reposts itself only while the view is attached and its own
                    // visibility is VISIBLE. Otherwise the loop ends until attach or visibility
                    // starts it again.
                    if (isAttachedToWindow && visibility == VISIBLE) postDelayed(this, CUADRO_DE_LA_ANIMACION_MS)
                }
            }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            inicio = SystemClock.uptimeMillis()
            // Attaching resets the start time and schedules the first tick for the next animation
            // frame.
            postOnAnimation(reloj)
        }

        override fun onDetachedFromWindow() {
            // Pending ticks are removed, so none runs after the view leaves the window.
            removeCallbacks(reloj)
            super.onDetachedFromWindow()
        }

        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            if (visibility == VISIBLE) {
                inicio = SystemClock.uptimeMillis()
                // The old callbacks are removed before posting, so two tick loops never run at
                // once.
                removeCallbacks(reloj)
                postDelayed(reloj, CUADRO_DE_LA_ANIMACION_MS)
            } else {
                removeCallbacks(reloj)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(resolveSize(imagen?.width ?: lado, widthMeasureSpec), resolveSize(imagen?.height ?: lado, heightMeasureSpec))
        }

        override fun onDraw(canvas: Canvas) {
            imagen?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    companion object {
        /**
         * This single edge margin is used for the anchored margins, the scoreboard container's
         * margin and twice in the bar's width cap.
         */
        private const val EDGE_MARGIN_DP = 24
    }
}
