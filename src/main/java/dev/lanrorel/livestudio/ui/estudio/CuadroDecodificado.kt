package dev.lanrorel.livestudio.ui.estudio

import android.graphics.Bitmap
import java.nio.ByteBuffer
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * El cuadro del códec, en YUV 4:2:0, convertido al [Bitmap] que se muestra.
 * El plano se recorre columna por columna respetando el ancho de fila con
 * relleno.
 */
internal object CuadroDecodificado {

    /** Formato semiplanar del códec. */
    private const val SEMIPLANAR = 0x15

    /** Formato semiplanar empaquetado del códec. */
    private const val SEMIPLANAR_EMPAQUETADO = 0x27

    /** Las matrices de copia y píxeles, reutilizadas entre cuadros. */
    private var bytesDelCuadro: ByteArray? = null
    private var pixelesReusados: IntArray? = null

    /**
     * Con [paso] se toma un píxel de cada [paso] en ambos ejes. Si [destino]
     * tiene el tamaño de salida y es mutable, se pinta sobre él.
     */
    fun desdeYuv420(
        buffer: ByteBuffer,
        ancho: Int,
        alto: Int,
        stride: Int,
        altoDeLaFila: Int,
        formatoDeColor: Int,
        destino: Bitmap? = null,
        paso: Int = 1,
    ): Bitmap? {
        if (ancho <= 0 || alto <= 0) return null
        // El ancho y el alto del plano incluyen el relleno, si lo hay.
        val anchoDelPlano = if (stride >= ancho) stride else ancho
        val altoDelPlano = if (altoDeLaFila >= alto) altoDeLaFila else alto
        val largoY = anchoDelPlano * altoDelPlano
        // Both chroma planes are a quarter of the luma plane. For a 1920×1080 frame with no
        // padding, that gives 2073600 + 2×518400 = 3110400 bytes.
        val largoCroma = (anchoDelPlano * altoDelPlano) / 4
        val capacidadMinima = largoY + largoCroma * 2
        if (buffer.capacity() < capacidadMinima) return null

        // The buffer is reused while it is large enough. Only its first capacidadMinima bytes are
        // written.
        val copia = bytesDelCuadro
            ?.takeIf { it.size >= capacidadMinima }
            ?: ByteArray(capacidadMinima).also { bytesDelCuadro = it }
        buffer.position(0)
        buffer.get(copia, 0, capacidadMinima)
        // Semiplanar: un plano de croma entrelazado (UV). Plano: U y V por
        // separado detrás de la luma.
        val semiplanar =
            formatoDeColor == SEMIPLANAR || formatoDeColor == SEMIPLANAR_EMPAQUETADO

        // Zero or negative steps act as 1. An output side never drops below 1 pixel.
        val saltar = paso.coerceAtLeast(1)
        val anchoSalida = (ancho / saltar).coerceAtLeast(1)
        val altoSalida = (alto / saltar).coerceAtLeast(1)
        val pixeles = pixelesReusados
            ?.takeIf { it.size == anchoSalida * altoSalida }
            ?: IntArray(anchoSalida * altoSalida).also { pixelesReusados = it }
        for (filaDeSalida in 0 until altoSalida) {
            val fila = filaDeSalida * saltar
            val baseY = fila * anchoDelPlano
            // Chroma has one row for every two luma rows. Semiplanar UV rows are as wide as the
            // full row, while planar U rows are half as wide.
            val baseC = largoY +
                if (semiplanar) (fila / 2) * anchoDelPlano else (fila / 2) * (anchoDelPlano / 2)
            // En el formato plano, V va detrás de todo el plano U.
            val baseV = if (semiplanar) baseC else baseC + largoCroma
            val filaSalida = filaDeSalida * anchoSalida
            var columna = 0
            while (columna < ancho) {
                val pixelSalida = filaSalida + columna / saltar
                // Each chroma sample covers two columns. In semiplanar, U and V for pair p sit at
                // 2p and 2p+1.
                val par = columna shr 1
                val u = if (semiplanar) (copia[baseC + par * 2].toInt() and 0xff) - 128
                else (copia[baseC + par].toInt() and 0xff) - 128
                val v = if (semiplanar) (copia[baseC + par * 2 + 1].toInt() and 0xff) - 128
                else (copia[baseV + par].toInt() and 0xff) - 128
                // BT.601 en aritmética entera
                val r = (v * 1436) shr 10
                val g = (u * 352 + v * 731) shr 10
                val b = (u * 1815) shr 10
                val y = copia[baseY + columna].toInt() and 0xff
                // When ancho is not a multiple of the step, the last column would land in the next
                // row. With ancho 5 and step 2, columns 0, 2 and 4 map to 0, 1 and 2, and 2 is
                // dropped.
                if (pixelSalida < filaSalida + anchoSalida) {
                    pixeles[pixelSalida] = (0xff shl 24) or
                        (recortar(y + r) shl 16) or
                        (recortar(y - g) shl 8) or
                        recortar(y + b)
                }
                columna += saltar
            }
        }
        // Si el destino sirve, se reutiliza en lugar de crear otro Bitmap.
        if (
            destino != null &&
            destino.width == anchoSalida && destino.height == altoSalida && destino.isMutable
        ) {
            destino.setPixels(pixeles, 0, anchoSalida, 0, 0, anchoSalida, altoSalida)
            return destino
        }
        return Bitmap.createBitmap(pixeles, anchoSalida, altoSalida, Bitmap.Config.ARGB_8888)
    }

    private fun recortar(valor: Int): Int = valor.coerceIn(0, 255)
}
