package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable

/**
 * Dibuja el Lottie de los assets al progreso
 * que se pida sobre un bitmap. Si la animación
 * no se pudo cargar, [bitmap] devuelve un
 * bitmap vacío.
 */
internal class DibujoDeAnimacion(
    private val contexto: Context,
    nombre: String,
    val ancho: Int,
    val alto: Int,
) {
    /**
     * Any failure while loading leaves this null: then disponible is false, the duration is 0 and
     * every bitmap is blank.
     */
    private val dibujo: LottieDrawable? = runCatching {
        LottieCompositionFactory.fromAssetSync(contexto, nombre).value?.let { composicion ->
            LottieDrawable().apply {
                setComposition(composicion)
                // The drawable is fitted to the same ancho by alto as the bitmap.
                setBounds(0, 0, ancho, alto)
            }
        }
    }.getOrNull()

    /** Lo que dura la animación; 0 si no se pudo cargar. */
    val duracionMs: Long = dibujo?.composition?.duration?.toLong() ?: 0L

    val disponible: Boolean get() = dibujo != null

    /**
     * Un bitmap ARGB_8888 con el cuadro del
     * progreso, dibujado a través del canvas
     * de Compose.
     *
     * @param progreso 0f al primer cuadro, 1f al último.
     */
    fun bitmap(progreso: Float): Bitmap {
        // Sizes of zero or less are raised to 1, since createBitmap rejects them.
        val bitmap = Bitmap.createBitmap(
            ancho.coerceAtLeast(1),
            alto.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        val animacion = dibujo ?: return bitmap
        val motor = CanvasDrawScope()
        val densidad = Density(contexto)
        val direccion = LayoutDirection.Ltr
        val pincel = Canvas(android.graphics.Canvas(bitmap))
        val medida = Size(ancho.toFloat(), alto.toFloat())
        // The draw parameters are pointed at this bitmap for the frame and put back afterwards.
        motor.draw(densidad, direccion, pincel, medida) {
            // Out-of-range progress is clamped: 1.3 draws the last frame, -0.2 the first.
            animacion.progress = progreso.coerceIn(0f, 1f)
            animacion.draw(drawContext.canvas.nativeCanvas)
        }
        return bitmap
    }
}
