/*
 * Robolectric tests of the studio screen on a 411x891 dp screen. A drag on the panel's handle must
 * move the panel by the finger's own steps and save its position once, on release. The zoom bar
 * must ask for the zoom under the finger and then for the snapped value, in both layout
 * directions. A replay on air must step 250 ms per tick on the test clock. Each test composes the
 * screen inside the theme and passes empty actions, except for the one callback it records.
 */
package dev.lanrorel.livestudio.ui.estudio

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.estudio.Aire
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.ui.theme.LivestudioTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

/** Las reglas propias de la pantalla del estudio: el panel que se arrastra, la barra de zoom y el tic del aire. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PantallaDelEstudioTest {

    /**
     * This is not a rule by itself. The chain below wraps it, so the activity registration runs
     * before the compose rule launches its host.
     */
    val regla = createComposeRule()

    // The compose rule hosts its content in a ComponentActivity, which the app's manifest does not declare.
    @get:Rule
    val cadena: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val contexto = ApplicationProvider.getApplicationContext<Context>()
            // The activity is added only if it is not already registered, so the launch by the
            // compose rule can resolve it.
            shadowOf(contexto.packageManager)
                .addActivityIfNotPresent(ComponentName(contexto, ComponentActivity::class.java))
        }
    }).around(regla)

    /**
     * Every callback is empty except the air one, which receives the milliseconds each tick asks
     * to advance.
     */
    private fun acciones(alAvanzarElAire: (Long) -> Unit = {}) = AccionesDeEstudio(
        alPublicar = {}, alAlternarPanelDeEscenas = {}, alElegirEscena = {}, alSumarGol = {}, alRestarGol = {},
        alAlternarMicro = {}, alCambiarOrientacion = {}, alAlternarZoom = {}, alFijarZoom = {},
        alAvanzarElAire = alAvanzarElAire,
    )

    @Test
    fun elPanelSigueAlDedoYSeGuardaAlSoltar() {
        val guardadas = mutableListOf<PosicionDelPanel>()
        regla.setContent {
            LivestudioTheme {
                EstudioPantalla(ModeloEstudio(), acciones(), guardarPosicion = { _, p -> guardadas += p })
            }
        }
        val panel = regla.onNodeWithTag(ETIQUETA_DEL_PANEL)
        // The panel's top edge in root pixels before the drag; the same edge is read again
        // afterwards to measure the rise.
        val antes = panel.fetchSemanticsNode().boundsInRoot.top
        // Six moves of 20 px upwards after the touch slop: the panel rises 120 px, not the 420 px
        // the running totals would add up to.
        regla.onNodeWithContentDescription("Mover el panel").performTouchInput {
            down(center)
            // Going 1 px past the touch slop starts the drag. That 1 px plus six steps of 20 px is
            // the 121 px the assertion expects, within 2 px.
            moveBy(androidx.compose.ui.geometry.Offset(0f, -viewConfiguration.touchSlop - 1f))
            repeat(6) { moveBy(androidx.compose.ui.geometry.Offset(0f, -20f)) }
            up()
        }
        regla.waitForIdle()
        val subio = antes - panel.fetchSemanticsNode().boundsInRoot.top
        assertTrue("subió $subio", abs(subio - 121f) <= 2f)
        // Only one entry is allowed, so the moves during the drag must not call guardarPosicion;
        // only the release does.
        assertEquals(1, guardadas.size)
        assertTrue(guardadas.single().y < 1f)
    }

    @Test
    fun laBarraDeZoomPideDondeCaeElDedoYSePegaAlAumento() {
        val pedidos = mutableListOf<Float>()
        // The direction lives in Compose state, so changing it later recomposes the bar as right
        // to left without a second setContent.
        var direccion by mutableStateOf(LayoutDirection.Ltr)
        regla.setContent {
            CompositionLocalProvider(LocalLayoutDirection provides direccion) {
                LivestudioTheme {
                    BarraDeZoom(1f, 100f, 1f, listOf(10f), { pedidos += it }, Modifier.width(400.dp))
                }
            }
        }
        val barra = regla.onNodeWithContentDescription("Zoom")
        // Half the bar is 10x on a 1..100 log scale; 51 % asks 10.47x and the release snaps to 10x.
        barra.performTouchInput { click(percentOffset(0.51f, 0.5f)) }
        // One click gives two requests: the zoom at the touch point, then the snapped one on
        // release. On the log scale the zoom at fraction f is 100^f, so 100^0.51 = 10^1.02 ≈
        // 10.47.
        assertEquals(2, pedidos.size)
        assertEquals(10.47f, pedidos[0], 0.01f)
        assertEquals(10f, pedidos[1], 0f)
        // Right to left the axis turns round: a quarter from the left is three quarters of the way.
        pedidos.clear()
        direccion = LayoutDirection.Rtl
        regla.waitForIdle()
        barra.performTouchInput { click(percentOffset(0.25f, 0.5f)) }
        // Right to left, 0.25 from the left is 0.75 along the axis: 100^0.75 = 10^1.5 ≈ 31.62.
        assertEquals(31.62f, pedidos.first(), 0.01f)
    }

    @Test
    fun enRepeticionElAireAvanzaUnCuartoDeSegundoPorTic() {
        val pasos = mutableListOf<Long>()
        // With auto-advance off, time moves only through advanceTimeBy, so the number of ticks is
        // exact.
        regla.mainClock.autoAdvance = false
        regla.setContent {
            LivestudioTheme {
                EstudioPantalla(
                    ModeloEstudio(EstadoEstudio(aire = Aire.EnRepeticion(0, 10_000))),
                    acciones(alAvanzarElAire = { pasos += it }),
                )
            }
        }
        // 1,010 ms fits four ticks of 250 ms, at 250, 500, 750 and 1,000 ms, but not a fifth. The
        // extra 10 ms makes sure the fourth one has run.
        regla.mainClock.advanceTimeBy(1_010)
        assertEquals(listOf(250L, 250L, 250L, 250L), pasos)
    }
}
