package dev.lanrorel.livestudio

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import dev.lanrorel.livestudio.core.AvisoDeVersion
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.VeredictoDeVersion
import dev.lanrorel.livestudio.core.VersionActualizacion
import dev.lanrorel.livestudio.data.ArchivosDeLaApp
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.EstadoDelPartido
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.logo.CodificadorDeImagenAndroid
import dev.lanrorel.livestudio.data.logo.Logos
import dev.lanrorel.livestudio.data.logo.ProcesadorDeLogo
import dev.lanrorel.livestudio.streaming.LivePublisher
import dev.lanrorel.livestudio.ui.ReanudarElPartido
import dev.lanrorel.livestudio.ui.biblioteca.ContenidoDeLaBiblioteca
import dev.lanrorel.livestudio.ui.biblioteca.EdicionDeBibliotecaActivity
import dev.lanrorel.livestudio.ui.biblioteca.equipos.EquipoEnLaLista
import dev.lanrorel.livestudio.ui.biblioteca.equipos.ModeloDeEquipos
import dev.lanrorel.livestudio.ui.biblioteca.ligas.LigaEnLaLista
import dev.lanrorel.livestudio.ui.biblioteca.ligas.ModeloDeLigas
import dev.lanrorel.livestudio.ui.componentes.CascaraDeDestinos
import dev.lanrorel.livestudio.ui.componentes.DestinoDeLaApp
import dev.lanrorel.livestudio.ui.inicio.EscudoDelPartido
import dev.lanrorel.livestudio.ui.inicio.EstadoDeActualizacion
import dev.lanrorel.livestudio.ui.inicio.EstadoInicio
import dev.lanrorel.livestudio.ui.inicio.PantallaInicio
import dev.lanrorel.livestudio.ui.inicio.VolverAlPartido
import dev.lanrorel.livestudio.ui.inicio.hayActualizacion
import dev.lanrorel.livestudio.ui.preparacion.AsistenteActivity
import dev.lanrorel.livestudio.ui.theme.LivestudioTheme
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * La portada: desde aquí se arma un partido con el asistente, se retoma el que quedó a
 * medias y se abren los accesos a la biblioteca de equipos y ligas. También consulta,
 * baja e instala las actualizaciones de la app.
 */
class InicioActivity : ComponentActivity() {

    /** Los nombres de los equipos del partido que se ofrece retomar. */
    private var equiposDelPartidoParaRetomar: Pair<String, String>? = null

    private val ajustes by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }
    private val reanudarElPartido by lazy { ReanudarElPartido(ajustes, this) }
    /**
     * Main.immediate lets the coroutines write Compose state directly. SupervisorJob keeps one
     * failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var estadoDeInicio by mutableStateOf(EstadoInicio())

    private val biblioteca by lazy {
        Biblioteca(GuardadoEnPreferencias(ajustes), claveDestinosViejos = getString(R.string.destinos_key))
    }
    private val logos by lazy { Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid())) }

    /** El estado del botón y del progreso de la actualización. */
    private var actualizacion by mutableStateOf<EstadoDeActualizacion?>(null)

    /** Qué parte de la app se está mostrando. */
    private var destinoAbierto by mutableStateOf(DestinoDeLaApp.TRANSMITIR)

    /** Se incrementa en cada regreso a la pantalla: las listas se releen del guardado. */
    private var revisionDeBiblioteca by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LivePublisher.aplicarExtraDeFuenteDePrueba(intent)

        recalcularPortada()

        // The callback is always enabled. Back first returns to TRANSMITIR, and only from there
        // does it close the activity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (destinoAbierto != DestinoDeLaApp.TRANSMITIR) {
                        // Desde los accesos a la biblioteca, volver lleva a la principal.
                        destinoAbierto = DestinoDeLaApp.TRANSMITIR
                    } else {
                        finish()
                    }
                }
            },
        )

        // This must be set before consultarActualizacion. While it is null, every
        // `actualizacion?.copy` does nothing, and the result of the check would be lost.
        actualizacion = EstadoDeActualizacion()
        consultarActualizacion()

        setContent {
            LivestudioTheme {
                // Se relee al volver del editor: el guardado cambia fuera de esta vista.
                LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
                    // Runs on every return from the editor, the wizard or the studio. Incrementing
                    // the revision invalidates the remembered lists.
                    recalcularPortada()
                    revisionDeBiblioteca++
                }

                CascaraDeDestinos(destinoAbierto, ::abrirDestino) {
                    when (val destino = destinoAbierto) {
                        DestinoDeLaApp.TRANSMITIR -> PantallaInicio(
                            estadoDeInicio,
                            actualizacion,
                            ::abrirAsistente,
                            ::reanudarYAbrirElEstudio,
                            ::actualizarApp,
                        )
                        DestinoDeLaApp.EQUIPOS -> ContenidoDeLaBiblioteca(
                            destino,
                            equipos = modeloDeEquipos(),
                            ligas = modeloDeLigas(),
                            alAbrirEquipo = ::abrirEquipo,
                            alCrearEquipo = ::crearEquipo,
                            alAbrirLiga = ::abrirLiga,
                            alCrearLiga = ::crearLiga,
                        )
                        DestinoDeLaApp.LIGAS -> ContenidoDeLaBiblioteca(
                            destino,
                            equipos = modeloDeEquipos(),
                            ligas = modeloDeLigas(),
                            alAbrirEquipo = ::abrirEquipo,
                            alCrearEquipo = ::crearEquipo,
                            alAbrirLiga = ::abrirLiga,
                            alCrearLiga = ::crearLiga,
                        )
                    }
                }

                // La pantalla no puede quedar inerte mientras se baja y se verifica.
                actualizacion?.texto?.let { TarjetaDeProgreso(it) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any check or download in progress, so nothing updates the screen after
        // the activity is gone.
        scope.cancel()
    }

    /** Vuelve a armar la portada con el partido guardado. */
    private fun recalcularPortada() {
        estadoDeInicio = EstadoInicio(partidoParaRetomar())
    }

    /**
     * El partido guardado que todavía no termina, para ofrecer retomarlo. De paso recuerda
     * los nombres de sus equipos para reanudarlo.
     */
    private fun partidoParaRetomar(): VolverAlPartido? {
        // Any missing link (no saved match, a finished match, no league, a deleted league or team)
        // hides the offer to resume.
        val guardado = biblioteca.partido() ?: return null
        if (guardado.estado == EstadoDelPartido.TERMINADO) return null
        val ligaId = guardado.ligaId ?: return null
        val liga = biblioteca.liga(ligaId) ?: return null

        val local = liga.equipos.firstOrNull { it.id == guardado.equipoLocalId } ?: return null
        val visitante = liga.equipos.firstOrNull { it.id == guardado.equipoVisitanteId } ?: return null

        val enJuego = leer(getString(R.string.partido_key))
        // Set only when a resumable match is found. reanudarYAbrirElEstudio depends on this.
        equiposDelPartidoParaRetomar = local.nombre to visitante.nombre

        return VolverAlPartido(
            detalle = getString(R.string.detalle_partido, local.nombre, enJuego?.marcador1 ?: 0, enJuego?.marcador2 ?: 0, visitante.nombre),
            local = EscudoDelPartido(escudoDe(local.logo), Color(local.colorAsignado)),
            visitante = EscudoDelPartido(escudoDe(visitante.logo), Color(visitante.colorAsignado)),
        )
    }

    /** El marcador guardado bajo esa clave, o `null` si no hay. */
    private fun leer(clave: String): MatchState? =
        ajustes.getString(clave, null)?.let(MatchStateCodec::decode)

    /**
     * El escudo guardado en la biblioteca. Vacío si el equipo no tiene logo o si el
     * archivo no se puede leer.
     */
    private fun escudoDe(nombre: String?): Bitmap? {
        // Any exception, whether reading or decoding, gives null. decodeByteArray also returns
        // null for bytes that are not an image.
        return try {
            val bytes = nombre?.let(logos::leer) ?: return null
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Throwable) {
            null
        }
    }

    /** Cambia la parte visible de la app. */
    private fun abrirDestino(destino: DestinoDeLaApp) {
        destinoAbierto = destino
    }

    /**
     * Lista de equipos de plantilla: todos los de todas las ligas, cada fila con su liga.
     * Se recalcula con cada revisión de la biblioteca.
     */
    @Composable
    private fun modeloDeEquipos(): ModeloDeEquipos = remember(revisionDeBiblioteca) {
        // Rows follow league order, then team order. The badges are decoded again on every
        // revision.
        val equipos = mutableListOf<EquipoEnLaLista>()
        for (liga in biblioteca.ligas()) {
            for (equipo in liga.equipos) {
                equipos += EquipoEnLaLista(
                    id = equipo.id,
                    nombre = equipo.nombre,
                    liga = liga.nombre,
                    colorAsignado = equipo.colorAsignado,
                    escudo = escudoDe(equipo.logo),
                    nombreAccesible = getString(R.string.liga_abrir_equipo, equipo.nombre),
                )
            }
        }
        ModeloDeEquipos(equipos = equipos)
    }

    /** Lista de ligas de plantilla: nombre, deporte y cuántos equipos tiene cada una. */
    @Composable
    private fun modeloDeLigas(): ModeloDeLigas = remember(revisionDeBiblioteca) {
        ModeloDeLigas(
            ligas = biblioteca.ligas().map { liga ->
                LigaEnLaLista(
                    id = liga.id,
                    nombre = liga.nombre,
                    detalle = getString(R.string.ligas_detalle, getString(R.string.sport_football), liga.equipos.size),
                    nombreAccesible = getString(R.string.biblioteca_abrir_liga, liga.nombre),
                )
            },
        )
    }

    /** Abre una liga en el editor. Null crea una nueva. */
    private fun abrirLiga(ligaId: String?) {
        startActivity(EdicionDeBibliotecaActivity.intentDeLiga(this, ligaId))
    }

    private fun crearLiga() = abrirLiga(null)

    /** Abre un equipo en el editor, en la ficha de su liga. */
    private fun abrirEquipo(equipoId: String) {
        // If no league contains the team anymore, it does nothing.
        val liga = biblioteca.ligas().firstOrNull { l -> l.equipos.any { it.id == equipoId } }
            ?: return
        startActivity(EdicionDeBibliotecaActivity.intentDeEquipo(this, liga.id, equipoId))
    }

    /**
     * Crear equipo exige una liga: si todavía no hay ligas se manda a crear la primera
     * antes que a crear el equipo vacío.
     */
    private fun crearEquipo() {
        // With no leagues, creating a team opens the form for a new league instead. Otherwise the
        // editor opens with no league and no team.
        if (biblioteca.ligas().isEmpty()) abrirLiga(null)
        else startActivity(EdicionDeBibliotecaActivity.intentDeEquipo(this, null, null))
    }

    private fun abrirAsistente() {
        startActivity(Intent(this, AsistenteActivity::class.java))
    }

    /** Reanuda el partido guardado, si lo hay, y abre el estudio. */
    private fun reanudarYAbrirElEstudio() {
        // With no saved teams, the studio opens without resuming.
        equiposDelPartidoParaRetomar?.let { (local, visitante) ->
            reanudarElPartido.reanudar(local, visitante)
        }
        abrirEstudio()
    }

    /** Abre el estudio. */
    private fun abrirEstudio() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    // --- Actualización -----------------------------------------------------------

    /** Consulta en segundo plano si hay versión nueva, sin mostrar avisos. */
    private fun consultarActualizacion() {
        scope.launch {
            // A failed check is silent here: hayActualizacion receives null, and no dialog is
            // shown.
            val veredicto = runCatching { withContext(Dispatchers.IO) { VersionActualizacion.comparar(versionInstalada(), textoRemoto(enElServidor(URL_AVISO))) } }.getOrNull()
            actualizacion = actualizacion?.copy(disponible = hayActualizacion(veredicto))
        }
    }

    /**
     * Revisa el aviso y, si hay versión nueva, la baja, la verifica y recién entonces le
     * pasa el APK al instalador. Si no, avisa por qué. Toda la lectura de red se hace
     * fuera del hilo principal.
     */
    private fun actualizarApp() {
        // The button stays disabled until a branch below calls restablecerBoton. HayNueva leaves
        // it disabled until bajarEInstalar finishes.
        actualizacion = actualizacion?.copy(texto = getString(R.string.actualizar_consultando), habilitado = false)
        scope.launch {
            val veredicto = runCatching { withContext(Dispatchers.IO) { VersionActualizacion.comparar(versionInstalada(), textoRemoto(enElServidor(URL_AVISO))) } }
                .getOrElse { if (it is CancellationException) throw it; avisarFallo(); return@launch }
            actualizacion = actualizacion?.copy(disponible = hayActualizacion(veredicto))

            when (veredicto) {
                is VeredictoDeVersion.Ultima -> { restablecerBoton(); avisarAlDia(veredicto.versionName) }
                is VeredictoDeVersion.ServidorAtrasado -> { restablecerBoton(); avisarServidorAtrasado(veredicto.versionNameServidor) }
                VeredictoDeVersion.Ilegible -> { restablecerBoton(); avisarAvisoIlegible() }
                is VeredictoDeVersion.HayNueva -> bajarEInstalar(veredicto.aviso)
            }
        }
    }

    private fun bajarEInstalar(aviso: AvisoDeVersion) {
        // Sin este permiso Android no deja instalar: se le pide al usuario.
        if (!packageManager.canRequestPackageInstalls()) {
            restablecerBoton()
            pedirPermisoDeInstalacion()
            return
        }

        scope.launch {
            // The fixed name overwrites any earlier download in the cache.
            val destino = File(cacheDir, NOMBRE_APK_DESCARGADO)

            runCatching { withContext(Dispatchers.IO) { descargar(aviso, destino, ::mostrarProgreso) } }
                .onFailure { destino.delete(); if (it is CancellationException) throw it; avisarFallo(); return@launch }
            actualizacion = actualizacion?.copy(texto = getString(R.string.actualizar_verificando), habilitado = false)

            // Checked only after the download finishes. Whether the check fails or the APK does
            // not match, the file is deleted, so it never reaches the installer.
            val coincide = runCatching { withContext(Dispatchers.IO) { coincideAviso(aviso, destino) } }
                .getOrElse { destino.delete(); if (it is CancellationException) throw it; avisarFallo(); return@launch }
            if (!coincide) {
                destino.delete()
                restablecerBoton()
                avisarDescargaRota()
                return@launch
            }

            // The button comes back before the installer opens. The app has no further part in the
            // install.
            restablecerBoton()
            abrirInstalador(destino)
        }
    }

    /** Quita la tarjeta de progreso y vuelve a ofrecer el botón. */
    private fun restablecerBoton() {
        actualizacion = actualizacion?.copy(texto = null, habilitado = true)
    }

    /** Actualiza la línea bajo el botón con el porcentaje de la descarga. */
    private fun mostrarProgreso(porcentaje: Int) {
        actualizacion = actualizacion?.copy(
            texto = getString(R.string.actualizar_bajando, porcentaje),
            habilitado = false,
        )
    }

    /** La versión del APK que está instalado en este dispositivo. */
    private fun versionInstalada(): Int {
        val info = packageManager.getPackageInfo(packageName, 0)
        return PackageInfoCompat.getLongVersionCode(info).toInt()
    }

    /** El texto de una dirección, leído hasta el tope del aviso. */
    private fun textoRemoto(url: String): String {
        val conexion = abrirConexion(url, "GET")
        try {
            val resultado = conexion.responseCode
            // A non-2xx status becomes an IOException, which the runCatching in the callers turns
            // into a failure.
            if (resultado !in 200..299) throw IOException("HTTP $resultado")

            // Se lee acotado: sin tope, una respuesta enorme llenaría la memoria.
            val salida = ByteArrayOutputStream()
            val bloque = ByteArray(TAMANO_BLOQUE)
            conexion.inputStream.use { entrada ->
                while (salida.size() < MAXIMO_AVISO) {
                    val leidos = entrada.read(bloque)
                    if (leidos < 0) break
                    salida.write(bloque, 0, leidos)
                }
            }
            return salida.toString("UTF-8")
        } finally {
            // Runs on every path, including a status error or a failed read, so the connection is
            // always released.
            conexion.disconnect()
        }
    }

    /**
     * Baja el APK por bloques hasta el archivo de caché. El porcentaje se avisa en el
     * hilo principal, solo cuando cambia.
     */
    private suspend fun descargar(aviso: AvisoDeVersion, destino: File, onProgreso: (Int) -> Unit) {
        val conexion = abrirConexion("$servidor/${aviso.apk}", "GET")
        try {
            val resultado = conexion.responseCode
            if (resultado !in 200..299) throw IOException("HTTP $resultado")

            val avisado = conexion.contentLengthLong
            // contentLengthLong is -1 when the server sends no length, so the size from the aviso
            // is used instead.
            val total = if (avisado > 0) avisado else aviso.tamano

            conexion.inputStream.use { entrada ->
                destino.outputStream().use { salida ->
                    val bloque = ByteArray(TAMANO_BLOQUE)
                    var bajado = 0L
                    // Starting at -1 makes the first block report its percentage, even when that
                    // percentage is 0.
                    var ultimoPorcentaje = -1
                    while (true) {
                        val leidos = entrada.read(bloque)
                        if (leidos < 0) break
                        salida.write(bloque, 0, leidos)
                        bajado += leidos
                        if (total > 0) {
                            // Integer percentage of the expected size. For example, 1,000,000 of
                            // 4,000,000 bytes gives 25. With no usable size (total 0 or less), no
                            // progress is reported and the card keeps its previous text.
                            val porcentaje = (bajado * 100 / total).toInt()
                            if (porcentaje != ultimoPorcentaje) {
                                ultimoPorcentaje = porcentaje
                                // Each change switches to the main thread, so there are at most
                                // about one hundred switches per download rather than one per 8 KB
                                // block.
                                withContext(Dispatchers.Main) { onProgreso(porcentaje) }
                            }
                        }
                    }
                }
            }
        } finally {
            conexion.disconnect()
        }
    }

    /** El servidor de actualizaciones: un ajuste, con [URL_SERVIDOR] si no se fijó otro. */
    private val servidor: String get() = ajustes.getString(CLAVE_SERVIDOR, null) ?: URL_SERVIDOR

    /** La [url], que cuelga de [URL_SERVIDOR], en el servidor del ajuste. */
    private fun enElServidor(url: String): String = servidor + url.removePrefix(URL_SERVIDOR)

    private fun abrirConexion(url: String, metodo: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            connectTimeout = TIEMPO_LIMITE_MS
            readTimeout = TIEMPO_LIMITE_MS
            // HttpURLConnection follows redirects only within the same protocol. A redirect from
            // https to http is not followed.
            instanceFollowRedirects = true
        }

    // --- Avisos -------------------------------------------------------------------

    private fun avisarAlDia(versionName: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ultima_titulo)
            .setMessage(getString(R.string.actualizar_ultima, versionName))
            .setPositiveButton(R.string.partido_listo, null)
            .show()
    }

    private fun avisarServidorAtrasado(versionName: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ultima_titulo)
            .setMessage(getString(R.string.actualizar_servidor_atras, versionName))
            .setPositiveButton(R.string.partido_listo, null)
            .show()
    }

    private fun avisarAvisoIlegible() {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_ilegible_titulo)
            .setMessage(R.string.actualizar_ilegible_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    private fun avisarDescargaRota() {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_rota_titulo)
            .setMessage(R.string.actualizar_rota_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    private fun avisarFallo() {
        // Every failure path shares this call, so each one also removes the progress card and
        // re-enables the button.
        restablecerBoton()
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_fallo_titulo)
            .setMessage(R.string.actualizar_fallo_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_navegador) { _, _ -> abrirEnNavegador() }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    /** El respaldo: bajar el APK a mano desde el navegador. */
    private fun abrirEnNavegador() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(enElServidor(URL_APK))))
    }

    /** Entrega el APK al instalador de Android: lo único que instala es el sistema. */
    private fun abrirInstalador(archivo: File) {
        // The authority must be the one the FileProvider is declared with, and the file must sit
        // in a path it exposes. Otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, autoridadArchivos(), archivo)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, TIPO_APK)
            // Without this grant the installer cannot read the content URI of a file in the app's
            // private cache.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Si ningún instalador atiende el intent, se maneja como cualquier otro fallo de
        // la actualización.
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            avisarFallo()
        }
    }

    /** La pantalla para autorizar este origen. Le toca al usuario dar el permiso. */
    private fun pedirPermisoDeInstalacion() {
        AlertDialog.Builder(this)
            .setTitle(R.string.actualizar_permiso_titulo)
            .setMessage(R.string.actualizar_permiso_mensaje)
            .setPositiveButton(R.string.actualizar_abrir_ajustes) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")),
                )
            }
            .setNegativeButton(R.string.volver, null)
            .show()
    }

    /** La autoridad del FileProvider: el paquete de la app más ".archivos". */
    private fun autoridadArchivos(): String = "$packageName.archivos"

    /** Diálogo que no se puede cerrar mientras avanza la actualización. */
    @Composable
    private fun TarjetaDeProgreso(texto: String) {
        // onDismissRequest does nothing, so neither back nor a tap outside closes the card. It
        // disappears only when texto goes back to null.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            text = { Text(texto, style = MaterialTheme.typography.bodyLarge) },
        )
    }

    companion object {
        /** El aviso con la versión publicada. */
        const val URL_AVISO = "https://actualizaciones.example/version.json"

        /** El servidor donde cuelga el aviso: la dirección de los nombres relativos. */
        const val URL_SERVIDOR = "https://actualizaciones.example"

        /** El ajuste que cambia [URL_SERVIDOR] (por ejemplo, por uno local para probar). */
        const val CLAVE_SERVIDOR = "servidor_de_actualizaciones"

        /** El respaldo, por si el instalador automático no abre. */
        const val URL_APK = "https://actualizaciones.example/livestudio-debug.apk"

        /** Cuánto espera cada conexión antes de darse por vencida. */
        const val TIEMPO_LIMITE_MS = 15_000

        /** Tope de bytes que se leen del aviso. */
        const val MAXIMO_AVISO = 64 * 1024

        /** Con qué pedazo se lee de la red. */
        const val TAMANO_BLOQUE = 8 * 1024

        /** El mismo nombre en cada descarga: el anterior se pisa y no se acumulan. */
        const val NOMBRE_APK_DESCARGADO = "actualizacion.apk"

        const val ACTUALIZACION_DE_PRUEBA = true

        /** El MIME que abre el instalador del sistema. */
        const val TIPO_APK = "application/vnd.android.package-archive"
    }
}
