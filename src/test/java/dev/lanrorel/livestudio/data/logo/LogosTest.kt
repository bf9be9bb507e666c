/*
 * Saves imported images through Logos and checks the stored PNG files on disk under Robolectric's
 * native graphics. Logos is built from an app-files root, a processor backed by the Android
 * encoder and an id generator. Images larger than 512 px are scaled down keeping their
 * proportions, smaller ones keep their size, and bytes that do not decode store nothing.
 */
package dev.lanrorel.livestudio.data.logo

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.data.ArchivosDeLaApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/** Un logo importado queda como PNG de a lo sumo 512 px en `logos/`, se lee y se borra. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogosTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Encodes a solid-color PNG of the given size to feed into guardar.
     */
    private fun png(ancho: Int, alto: Int, color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun guardarLeerYBorrar() {
        var ultimo = 0
        // Counter ids make the stored file names predictable: logo-1, then logo-2.
        val logos = Logos(ArchivosDeLaApp(app.filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid())) { "logo-${++ultimo}" }

        val grande = logos.guardar(png(1024, 512, Color.RED))!!
        assertEquals("logos/logo-1.png", grande)
        assertTrue(File(app.filesDir, grande).isFile)
        val leido = logos.leer(grande)!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // A 1024 by 512 image scaled to fit 512 wide keeps its 2:1 shape, giving 512 by 256.
        assertEquals(512 to 256, leido.width to leido.height)
        assertEquals(Color.RED, leido.getPixel(100, 100))
        // A logo that already fits keeps its size.
        val chico = logos.guardar(png(100, 40, Color.BLUE))!!
        assertEquals(100, logos.leer(chico)!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)

        // Bytes that are no image store nothing.
        assertNull(logos.guardar("no es imagen".toByteArray()))
        // Only two files exist, so the failed import wrote nothing to the folder.
        assertEquals(listOf("logo-1.png", "logo-2.png"), File(app.filesDir, "logos").list()!!.sorted())
        logos.borrar(grande)
        // Once a logo is deleted, reading it returns null rather than throwing.
        assertNull(logos.leer(grande))
    }
}
