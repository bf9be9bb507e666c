/*
 * Exercises the decision methods of one Estudio under Robolectric: each call takes flags for air,
 * replay, preview or thread state and returns an enum telling the caller what to do, running the
 * passed callback only in some cases. Within a test the instance keeps its state, so a deferred
 * shape is later applied, announced and read back as the frame orientation.
 */
package dev.lanrorel.livestudio.estudio

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.ui.estudio.Fragmento
import kotlinx.coroutines.awaitCancellation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Las decisiones del estudio: la forma del cuadro, la vuelta de la previa, el aire en reposo y la retención del anuncio. */
@RunWith(RobolectricTestRunner::class)
class EstudioTest {
    /**
     * JUnit builds a new test instance for each method, so every test starts from a fresh Estudio
     * on the Robolectric application.
     */
    private val estudio = Estudio(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun soltar() = estudio.soltar()

    @Test
    fun laFormaAlAireNoCambiaConRepeticionEsperaYSinNadaSeRehace() {
        // Counts rebuilds and returns true; the final assertion checks how many of the six calls
        // that receive it actually ran it.
        var rehechas = 0
        val rehacer = { rehechas++; true }
        val avisadas = mutableListOf<Orientacion>()
        estudio.alCambiarLaFormaDelCuadro = { avisadas += it }
        val h = Orientacion.HORIZONTAL
        val v = Orientacion.VERTICAL
        // With the pair (v, h), being on air with no replay leaves the shape untouched.
        assertEquals(DecisionDeLaForma.NADA, estudio.alCambiarOrientacion(v, h, alAire = true, hayRepeticionAlAire = false, hayPrevia = true, rehacer = rehacer))
        assertEquals(DecisionDeLaForma.DIFERIR, estudio.alCambiarOrientacion(v, h, alAire = false, hayRepeticionAlAire = true, hayPrevia = true, rehacer = rehacer))
        // Still on air the deferred shape waits; once off air it is applied and told.
        assertNull(estudio.aplicarLaFormaDiferida(alAire = true, hayPrevia = true, rehacer = rehacer))
        assertEquals(v, estudio.aplicarLaFormaDiferida(alAire = false, hayPrevia = true, rehacer = rehacer))
        assertEquals(listOf(v), avisadas)
        assertEquals(v, estudio.orientacionDelCuadro())
        // Off air, with nothing replaying and the pair (h, v), the frame is rebuilt immediately,
        // while an unchanged pair needs no preparation.
        assertEquals(DecisionDeLaForma.REHACER_AHORA, estudio.alCambiarOrientacion(h, v, alAire = false, hayRepeticionAlAire = false, hayPrevia = true, rehacer = rehacer))
        assertEquals(DecisionDeLaForma.APLICAR_SIN_PREPARAR, estudio.alCambiarOrientacion(h, h, alAire = false, hayRepeticionAlAire = false, hayPrevia = true, rehacer = rehacer))
        // Only two of the six calls ran rehacer, so the other decisions returned without
        // rebuilding.
        assertEquals(2, rehechas)
    }

    @Test
    fun alVolverSoloSeReabreLaCamaraSinNadaAlAireYConLaPreviaMuerta() {
        assertEquals(DecisionAlVolver.VOLVER_A_COMPONER, estudio.alVolver(alAire = true, porLaVista = false, hiloVivo = true, hayRepeticion = false))
        assertEquals(DecisionAlVolver.NADA, estudio.alVolver(alAire = false, porLaVista = true, hiloVivo = true, hayRepeticion = true))
        assertEquals(DecisionAlVolver.REANUDAR, estudio.alVolver(alAire = false, porLaVista = false, hiloVivo = false, hayRepeticion = false))
        assertEquals(DecisionAlVolver.NADA, estudio.alVolver(alAire = false, porLaVista = false, hiloVivo = true, hayRepeticion = false))
        var recuperadas = 0
        assertEquals(DecisionDeSuperficie.NADA, estudio.decidirPorLaSuperficie(veniaDestruida = false, hayPermiso = true, alAire = false) { recuperadas++ })
        assertEquals(DecisionDeSuperficie.NADA, estudio.decidirPorLaSuperficie(veniaDestruida = true, hayPermiso = true, alAire = true) { recuperadas++ })
        // Only a destroyed surface, with permission and nothing on air, is recovered, and only
        // then does the callback run, once.
        assertEquals(DecisionDeSuperficie.RECUPERAR, estudio.decidirPorLaSuperficie(veniaDestruida = true, hayPermiso = true, alAire = false) { recuperadas++ })
        assertEquals(1, recuperadas)
    }

    @Test
    fun sinNadaQueSalgaElAireNoDiceGrabando() {
        assertEquals(EstadoDelAire.EN_VIVO, estudio.estado.value.estadoDelAire)
    }

    @Test
    fun volverAlVivoMientrasSePreparaLaRepeticionSueltaLaRetencionDeLaHoja() {
        var soltadas = 0
        estudio.laHojaRetiene = true
        // awaitCancellation keeps the emission suspended, so the air stays in Preparando until the
        // studio goes back to live.
        estudio.alEmitirLaRepeticion(Fragmento(0, 5_000), soltar = { soltadas++ }, emitir = { awaitCancellation() })
        assertEquals(Aire.Preparando(0, 5_000), estudio.estado.value.aire)
        estudio.alVolverAlVivo()
        // Drains any work queued on the main looper before the release count and the air state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, soltadas)
        assertEquals(Aire.EnVivo, estudio.estado.value.aire)
    }
}
