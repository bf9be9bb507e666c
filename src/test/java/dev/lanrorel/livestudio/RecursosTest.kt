/*
 * Loads resources through the generated R ids under Robolectric: formatted strings with their
 * arguments, a bundled font, and the app theme's window background.
 */
package dev.lanrorel.livestudio

import android.app.Application
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Los recursos cargan con los ids de R.java: un texto con sus argumentos, una fuente y el tema. */
@RunWith(RobolectricTestRunner::class)
class RecursosTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun textosFuentesYTemaCargan() {
        // Format arguments land in place, for example 42 becomes "42%".
        assertEquals("Descargando… 42%", app.getString(R.string.actualizar_bajando, 42))
        assertEquals("Fútbol · 3 equipos", app.getString(R.string.ligas_detalle, "Fútbol", 3))
        assertNotNull(ResourcesCompat.getFont(app, R.font.barlow_condensed_bold))
        // Applies the style with force set, onto a new empty theme.
        val tema = app.resources.newTheme().apply { applyStyle(R.style.Theme_LiveStudio, true) }
        val fondo = tema.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        // The default of 0 means a missing attribute cannot pass as the expected opaque color.
        assertEquals(0xFF0B0D10.toInt(), fondo.getColor(0, 0))
        // The TypedArray must be recycled once it has been read.
        fondo.recycle()
    }
}
