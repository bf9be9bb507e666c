/*
 * Opens LienzoDeLaEscenaActivity for league "l1" and the waiting scene through ActivityScenario,
 * then taps and drags in its frame. It reads back the layer that CapaGuardada stores in the app's
 * SharedPreferences, one for each scene, league and orientation. Helpers seed a layer, drive the
 * add-widget menu, and give drag points as fractions of the frame node, so the numbers match the
 * fractions in LugarEnElCuadro. The tests check stored state rather than pixels, so each passes
 * only once the canvas has written its change.
 */
package dev.lanrorel.livestudio.ui.estudio

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CapaDeFabrica
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.ui.AvisosDeLaCapa
import dev.lanrorel.livestudio.ui.CapaGuardada
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** El lienzo de una escena, abierto desde su actividad como lo abre la biblioteca. */
@RunWith(RobolectricTestRunner::class)
class LienzoDeLaEscenaTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Same preferences file as the app, so the test and CapaGuardada see each other's writes.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)

    private fun abrir(): ActivityScenario<LienzoDeLaEscenaActivity> =
        ActivityScenario.launch(LienzoDeLaEscenaActivity.intent(app, "l1", Escena.ESPERA))

    private fun guardada(orientacion: Orientacion = Orientacion.HORIZONTAL, escena: Escena = Escena.ESPERA) =
        CapaGuardada(prefs, app, escena, "l1", orientacion)

    private fun carruseles(orientacion: Orientacion = Orientacion.HORIZONTAL) =
        guardada(orientacion).leer().filterIsInstance<Carrusel>()

    private fun tocar(id: Int) = compose.onNodeWithContentDescription(app.getString(id)).performClick()

    private fun agregarUnCarrusel() {
        tocar(R.string.cd_lienzo_agregar_widget)
        tocar(R.string.cd_lienzo_agregar_carrusel)
    }

    /** A carousel at [lugar] beside the factory scoreboard, in both orientations. */
    private fun conUnCarrusel(lugar: LugarEnElCuadro) =
        Orientacion.entries.forEach { guardada(it).guardar(listOf(Carrusel("c", lugar = lugar)) + CapaDeFabrica.ELEMENTOS) }

    /** Drags in the frame from [desde] by [corrimiento], both in fractions of the frame; no shift is a tap. */
    private fun arrastrar(desde: Offset, corrimiento: Offset) =
        compose.onNodeWithContentDescription(app.getString(R.string.cd_lienzo_cuadro)).performTouchInput {
            val inicio = Offset(desde.x * width, desde.y * height)
            // The drag moves in two steps, passing through a midpoint before the end; with no
            // shift it is a press and release in one place.
            down(inicio)
            moveTo(inicio + Offset(corrimiento.x * width / 2, corrimiento.y * height / 2))
            moveTo(inicio + Offset(corrimiento.x * width, corrimiento.y * height))
            up()
        }

    @Test
    fun agregarUnCarruselLoGuardaEnLaCapaDeLaEscenaYLaLiga() {
        val avisos = mutableListOf<Pair<String?, Escena>>()
        // desenganche removes the subscription; it is called before the assertions so later code
        // does not keep collecting notices.
        val desenganche = AvisosDeLaCapa.suscribir { liga, escena -> avisos += liga to escena }
        abrir()
        agregarUnCarrusel()
        compose.waitForIdle()
        desenganche()
        // "carrusel" is the id the canvas gives a newly added carousel.
        assertEquals(listOf("carrusel"), carruseles().map { it.id })
        assertEquals(listOf("l1" to Escena.ESPERA), avisos)
        // Another scene keeps its own layer.
        assertEquals(CapaDeFabrica.ELEMENTOS, guardada(escena = Escena.FINAL).leer())
    }

    @Test
    fun arrastrarUnElementoLoPegaALaGuiaDelCentro() {
        conUnCarrusel(LugarEnElCuadro(0.2f, 0.5f, 0.4f, 0.3f))
        abrir()
        // Its centre goes from 0.4 to 0.49 and the magnet takes it to the frame's centre.
        arrastrar(Offset(0.4f, 0.65f), Offset(0.09f, 0f))
        compose.waitForIdle()
        val lugar = carruseles().single().lugar
        // A snapped centre of 0.5 with width 0.4 gives x = 0.5 − 0.2 = 0.3.
        assertEquals(0.3f, lugar.x, 1e-4f)
        assertEquals(0.4f, lugar.ancho, 1e-4f)
    }

    @Test
    fun estirarDesdeLaEsquinaAgrandaElElemento() {
        conUnCarrusel(LugarEnElCuadro(0.2f, 0.5f, 0.4f, 0.3f))
        abrir()
        // A tap selects it and shows its handles; its bottom-right corner is at 0.6, 0.8.
        arrastrar(Offset(0.4f, 0.65f), Offset.Zero)
        // Pulls the corner out by a tenth of the frame in each direction.
        arrastrar(Offset(0.6f, 0.8f), Offset(0.1f, 0.1f))
        compose.waitForIdle()
        val lugar = carruseles().single().lugar
        assertEquals(0.2f, lugar.x, 1e-4f)
        assertEquals(0.5f, lugar.y, 1e-4f)
        // Only a lower bound is checked, so the test holds even if guides adjust the final size.
        assertTrue("$lugar", lugar.ancho > 0.45f && lugar.alto > 0.35f)
    }

    @Test
    fun deshacerYRehacer() {
        abrir()
        agregarUnCarrusel()
        // The add panel stays open after adding and is closed before the undo button is tapped.
        tocar(R.string.cd_lienzo_cerrar_panel)
        tocar(R.string.cd_lienzo_deshacer)
        compose.waitForIdle()
        assertEquals(emptyList<Carrusel>(), carruseles())
        tocar(R.string.cd_lienzo_rehacer)
        compose.waitForIdle()
        assertEquals(listOf("carrusel"), carruseles().map { it.id })
    }

    @Test
    fun girarElLienzoAbreLaCapaDeLaOtraOrientacion() {
        conUnCarrusel(LugarEnElCuadro(0.4f, 0.6f, 0.3f, 0.3f))
        // The portrait layer has the carousel at a different place than the landscape one.
        guardada(Orientacion.VERTICAL).guardar(listOf(Carrusel("c", lugar = LugarEnElCuadro(0.1f, 0.5f, 0.5f, 0.2f))))
        val escenario = abrir()
        tocar(R.string.cd_orientacion)
        compose.waitForIdle()
        // Turning the canvas asks the activity for portrait orientation.
        escenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, it.requestedOrientation) }
        // The chosen orientation is saved, so the canvas keeps it.
        assertEquals(Orientacion.VERTICAL, OrientacionGuardada(prefs, app).leer())
        // A tap where the portrait layer has its carousel selects it and reads out its place.
        arrastrar(Offset(0.35f, 0.6f), Offset.Zero)
        // The place 0.1, 0.5, 0.5, 0.2 shows as percentages 10, 50, 50, 20. The tap at x 0.35
        // falls inside the portrait place (0.1 to 0.6) but outside the landscape one (0.4 to 0.7).
        compose.onNodeWithText(app.getString(R.string.lienzo_fracciones, 10, 50, 50, 20)).assertExists()
    }

    @Test
    fun agregarUnaImagenElegidaEnElSelector() {
        val escenario = abrir()
        agregarUnCarrusel()
        tocar(R.string.cd_lienzo_agregar)
        // The picked image is served by the shadow content resolver under this URI.
        val foto = Uri.parse("content://fotos/1")
        val bytes = byteArrayOf(1, 2, 3, 4)
        shadowOf(app.contentResolver).registerInputStream(foto, bytes.inputStream())
        // The add button must have started a picker for result; it is answered with RESULT_OK and
        // the photo URI, as a gallery would.
        escenario.onActivity { actividad ->
            val pedido = shadowOf(actividad).nextStartedActivityForResult
            shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(foto))
        }
        // Copying the image happens asynchronously, so the test waits until the carousel lists one
        // image.
        compose.waitUntil(5_000) { carruseles().singleOrNull()?.imagenes?.size == 1 }
        val nombre = carruseles().single().imagenes.single()
        // The image is copied into the app's own media folder byte for byte.
        assertTrue(MediosDelCarrusel.enLaApp(app.filesDir).rutaDe(nombre).readBytes().contentEquals(bytes))
    }
}
