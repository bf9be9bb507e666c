/*
 * Drives the library editor activity under Robolectric and checks what it leaves in the stored
 * library, opening it with the same intents the home screen uses. Every test goes through
 * enElEditor, which builds the activity, runs the given steps against it, waits for Compose to
 * settle, and tears it down. enElEditor returns whether the activity finished itself, which a
 * successful save does. The library is read from the same SharedPreferences file the app writes,
 * so assertions see the editor's saves directly. Crest images are supplied by registering PNG
 * bytes with the shadow content resolver and answering the picker request with their URI.
 */
package dev.lanrorel.livestudio.ui.biblioteca

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.ui.biblioteca.comunes.ColorPropio
import dev.lanrorel.livestudio.ui.biblioteca.EdicionDeBibliotecaActivity.Companion.intentDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.EdicionDeBibliotecaActivity.Companion.intentDeLiga
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** El editor de la biblioteca, abierto con los intents con que lo abre el inicio. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone-sized screen, so the whole editor fits without scrolling.
@Config(qualifiers = "w400dp-h900dp")
class EdicionDeBibliotecaActivityTest {

    /**
     * An empty compose rule owns no activity; it attaches to the Compose content of whatever
     * activity the test builds, so nodes can only be queried once enElEditor has started one.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built on first use, with the app's own preferences file name and destinations key, so it
     * reads exactly what the editor saved.
     */
    private val biblioteca by lazy {
        val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
        Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio, app.getString(R.string.destinos_key))
    }

    @Test
    fun creaUnaLigaYQuedaEnLaBiblioteca() {
        // A null id opens the editor for a new league; saving with an empty name must show the
        // error and store nothing.
        val termino = enElEditor(intentDeLiga(app, null)) {
            compose.onNodeWithText("Guardar").performClick()
            compose.onNodeWithText("Falta el nombre de la liga").assertExists()
            assertEquals(emptyList<Liga>(), biblioteca.ligas())
            // The field reports what was typed, not its label.
            compose.onNode(hasSetTextAction()).performTextReplacement("Apertura")
            compose.onNode(hasSetTextAction()).assertTextEquals("Apertura")
            // Padded with spaces, so the stored name "Apertura" below shows that the editor trims
            // it.
            escribirYGuardar("  Apertura ")
        }
        assertTrue(termino)
        val liga = biblioteca.ligas().single()
        // The steps never choose a sport, so FUTBOL is what a new league gets by default.
        assertEquals("Apertura" to Deporte.FUTBOL, liga.nombre to liga.deporte)
    }

    @Test
    fun creaEquiposConColorDeLaPaletaAMedidaYPorOrden() {
        val liga = ligaGuardada()
        // The first team takes the palette swatch named Azul explicitly; its stored colour is
        // checked below against the literal ARGB.
        assertTrue(enElEditor(intentDeEquipo(app, liga.id, null)) {
            compose.onNodeWithText("Guardar").performClick()
            compose.onNodeWithText("Falta el nombre del equipo").assertExists()
            compose.onNodeWithContentDescription("Color").performClick()
            compose.onNodeWithContentDescription("Color: Azul").performClick()
            escribirYGuardar("Tigres")
        })
        // Filled inside the touch block, where the node's size is known, so the expected colour
        // uses the same formula and point as the tap.
        var aMedida = 0
        assertTrue(enElEditor(intentDeEquipo(app, liga.id, null)) {
            compose.onNodeWithContentDescription("Color").performClick()
            compose.onNodeWithContentDescription("Elegir, Personalizado").performClick()
            // A tap on the plane picks the colour under it; the sheet stays open.
            compose.onNodeWithContentDescription("Personalizado").performTouchInput {
                aMedida = ColorPropio.colorEn(width / 3f, height / 4f, width.toFloat(), height.toFloat())
                click(Offset(width / 3f, height / 4f))
            }
            // A tap at the very top edge, away from the sheet, gets out of it before the name is
            // typed.
            compose.onRoot().performTouchInput { click(Offset(centerX, 1f)) }
            escribirYGuardar("Leones")
        })
        // No colour is chosen here, so the third team should get the palette colour for index 2,
        // its zero-based place in the league.
        assertTrue(enElEditor(intentDeEquipo(app, liga.id, null)) { escribirYGuardar("Pumas") })
        // The list order is creation order, so this also shows that each new team is appended.
        assertEquals(
            listOf("Tigres" to 0xFF3B82F6.toInt(), "Leones" to aMedida, "Pumas" to PaletaDeEquipos.colorPara(2)),
            biblioteca.liga(liga.id)!!.equipos.map { it.nombre to it.colorPrincipal },
        )
    }

    @Test
    fun elEscudoSeGuardaSeVeYSeBorraConElEquipo() {
        val liga = ligaGuardada()
        enElEditor(intentDeEquipo(app, liga.id, null)) { editor ->
            elegirEscudo(editor, imagen(0xFF2040C0))
            escribirYGuardar("Tigres")
        }
        val equipo = biblioteca.liga(liga.id)!!.equipos.single()
        // 800 × 600 is brought down into the 512 px box.
        val guardado = BitmapFactory.decodeFile(File(app.filesDir, equipo.logo!!).path)
        // Scaling keeps the 4:3 ratio: 600 × 512 / 800 = 384, and the centre pixel (256, 192)
        // still has the fill colour.
        assertEquals(Triple(512, 384, 0xFF2040C0.toInt()), Triple(guardado.width, guardado.height, guardado.getPixel(256, 192)))

        // Reopened, the editor shows the crest; renaming keeps everything else.
        enElEditor(intentDeEquipo(app, liga.id, equipo.id)) {
            // Captures the whole editor and counts exact-colour pixels; more than 100 shows that
            // the crest is drawn. The class's NATIVE graphics mode is what gives real pixels.
            val pantalla = compose.onRoot().captureToImage().asAndroidBitmap()
            val pixeles = IntArray(pantalla.width * pantalla.height)
            pantalla.getPixels(pixeles, 0, pantalla.width, 0, 0, pantalla.width, pantalla.height)
            assertTrue(pixeles.count { it == 0xFF2040C0.toInt() } > 100)
            escribirYGuardar("Tigres del Norte")
        }
        // Only the name changes; id, colour and logo path stay as they were.
        assertEquals(listOf(equipo.copy(nombre = "Tigres del Norte")), biblioteca.liga(liga.id)!!.equipos)

        // A crest picked just before deleting goes too, with the saved one.
        enElEditor(intentDeEquipo(app, liga.id, equipo.id)) { editor ->
            elegirEscudo(editor, imagen(0xFFC02040))
            // The newly picked crest is written to the logos folder before any save, next to the
            // old one.
            assertEquals(2, logos().size)
            // The first tap asks for confirmation; the confirming button shares the description,
            // and onLast takes the later node for it.
            compose.onNodeWithContentDescription("Borrar equipo").performClick()
            compose.onAllNodesWithContentDescription("Borrar equipo").onLast().performClick()
        }
        assertEquals(emptyList<Any>(), biblioteca.liga(liga.id)!!.equipos)
        assertEquals(emptyList<File>(), logos())
        // The crest file of the saved team is removed from disk along with the team.
        assertFalse(File(app.filesDir, equipo.logo!!).exists())
    }

    /** Abre el editor con [intent], corre [pasos] y lo cierra; dice si el editor terminó solo. */
    private fun enElEditor(intent: Intent, pasos: (Activity) -> Unit): Boolean {
        // setup() takes the activity through create, start and resume, so its Compose content
        // exists before pasos runs.
        val control = Robolectric.buildActivity(EdicionDeBibliotecaActivity::class.java, intent).setup()
        pasos(control.get())
        compose.waitForIdle()
        // Read before the lifecycle teardown on the next line.
        val termino = control.get().isFinishing
        // Destroying the activity lets the next enElEditor in the same test start from a fresh
        // one.
        control.pause().stop().destroy()
        return termino
    }

    private fun escribirYGuardar(nombre: String) {
        // Replaces the whole text of the single editable field rather than appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement(nombre)
        compose.onNodeWithText("Guardar").performClick()
        // Lets the save and any finish() it triggers run before the caller checks.
        compose.waitForIdle()
    }

    /** Toca "Elegir escudo" y contesta por la galería con [bytes]. */
    private fun elegirEscudo(editor: Activity, bytes: ByteArray) {
        // The content hash in the URI keeps two different images on two different URIs in the
        // shadow resolver.
        val uri = Uri.parse("content://galeria/${bytes.contentHashCode()}")
        shadowOf(editor.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        compose.onNodeWithText("Elegir escudo").performClick()
        // The tap must have started an activity for result; it is answered with RESULT_OK and the
        // URI as data, as a gallery would.
        val pedido = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    /**
     * Encodes an 800 × 600 bitmap of one colour as lossless PNG, so the colour decodes back
     * unchanged.
     */
    private fun imagen(color: Long): ByteArray = ByteArrayOutputStream().also { salida ->
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(color.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, salida)
    }.toByteArray()

    /**
     * Saves a league straight through Biblioteca, without the editor, so the team tests start from
     * a stored league.
     */
    private fun ligaGuardada(): Liga =
        biblioteca.nuevaLiga("Apertura", 0xFFE5484D.toInt()).also { biblioteca.guardarLiga(it) }

    /**
     * listFiles returns null when the folder does not exist; orEmpty turns that into an empty
     * list.
     */
    private fun logos(): List<File> = File(app.filesDir, "logos").listFiles().orEmpty().toList()
}
