package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma
import java.security.SecureRandom
import java.util.Base64

private const val DIRECCION_CANAL_YOUTUBE =
    "https://www.googleapis.com/youtube/v3/channels?part=snippet&mine=true"
private const val DIRECCION_PAGINAS_FACEBOOK =
    "https://graph.facebook.com/v21.0/me/accounts?fields=id,name,picture.type(large)"
private const val DIRECCION_PERFIL_FACEBOOK =
    "https://graph.facebook.com/v21.0/me?fields=id,name,picture.type(large)"

/** Aviso para una vuelta que no casa con el pedido guardado. */
private const val VUELTA_AJENA = "La vuelta del navegador no coincide con el pedido."

/** 32 bytes (256 bits) para el `state` del pedido. */
private const val BYTES_DE_ESTADO = 32

/**
 * El orquestador de "Conectar con YouTube / Facebook": decide cómo se entra (navegador
 * para YouTube, SDK para Facebook), arranca el pedido, atiende la vuelta, conecta con un
 * token ya entregado y desconecta, coordinando los colaboradores puros y el [AlmacenDeCuenta].
 *
 * @property transporte quien hace el canje del código y la lectura de datos de la cuenta.
 * @property almacen la persistencia de la conexión y del pedido pendiente.
 * @property clienteDe la fábrica de clientes (por defecto: [Clientes.para]).
 * @property aleatorio fuente de aleatoriedad (por defecto: `SecureRandom`); se inyecta para
 *   que el verifier/estado del pedido sean deterministas al probar.
 */
class FlujoDeCuenta(
    private val transporte: TransporteHttp,
    private val almacen: AlmacenDeCuenta,
    private val clienteDe: (Plataforma) -> ClienteOAuth = { Clientes.para(it) },
    private val aleatorio: (Int) -> ByteArray = { cuantos -> ByteArray(cuantos).also(SecureRandom()::nextBytes) },
) {

    /**
     * El estado de la plataforma, sacado de lo guardado.
     *
     * @return `Conectada` si hay cuenta guardada, o, sin cuenta, `Error`/`Conectando` según
     *   el pedido pendiente de esa plataforma haya fallado o no (sin pedido, `SinConectar`).
     */
    fun estado(plataforma: Plataforma): EstadoDeCuenta {
        // A stored account wins over any pending request for the same platform.
        almacen.cuenta(plataforma)?.let { return EstadoDeCuenta.Conectada(it) }
        val pendiente = almacen.pendiente()
        // A pending request for another platform leaves this one as `SinConectar`.
        if (pendiente == null || pendiente.plataforma != plataforma) return EstadoDeCuenta.SinConectar
        return if (pendiente.fallo) EstadoDeCuenta.Error(pendiente.detalle) else EstadoDeCuenta.Conectando
    }

    /**
     * Arranca el flujo de la plataforma. Sin credencial configurada (o sin URL de
     * autorización) da [InicioDeConexion.FaltaCredencial]. Facebook entra por SDK
     * ([InicioDeConexion.PorSdk]). YouTube forma el pedido: verifier + estado se guardan
     * pendientes antes de devolver la URL a abrir.
     *
     * @param plataforma a conectar.
     * @return la acción que debe ejecutar el llamador.
     */
    fun iniciar(plataforma: Plataforma): InicioDeConexion {
        val cliente = clienteDe(plataforma)
        if (!cliente.configurada) return InicioDeConexion.FaltaCredencial
        // Facebook returns before a verifier or `state` is made, so no pending request is stored
        // for it.
        if (plataforma == Plataforma.FACEBOOK) return InicioDeConexion.PorSdk
        val verifier = Pkce.verifier(aleatorio)
        val state = estadoAleatorio()
        val url = cliente.urlAutorizacion(verifier, cliente.redirectUri, state)
            ?: return InicioDeConexion.FaltaCredencial
        // There is one pending slot for all platforms, and this overwrites any earlier request,
        // including a failed one. It is written only once the URL exists.
        almacen.guardarPendiente(PendienteDeCuenta(plataforma, verifier, state))
        return InicioDeConexion.Abrir(url)
    }

    /**
     * Conecta con un token ya entregado, sin vuelta por el navegador: consulta la
     * identidad y la guarda.
     *
     * @param plataforma a la que se conecta.
     * @param accessToken el token de usuario ya entregado.
     * @param nombrePorDefecto nombre si la lectura no da uno.
     * @return `Conectada` con la cuenta guardada.
     */
    fun conectarConToken(plataforma: Plataforma, accessToken: String, nombrePorDefecto: String): EstadoDeCuenta {
        val lectura = leerLaCuenta(plataforma, accessToken)
        // A blank read name counts as missing, the same as null.
        return guardarLaCuenta(plataforma, accessToken, lectura.nombre?.takeUnless { it.isBlank() } ?: nombrePorDefecto, lectura.paginas, lectura.foto)
    }

    /**
     * Atiende la vuelta del redirect: valida que sea del pedido guardado, canjea el código y
     * consulta la cuenta. Sin pedido guardado solo da error; con un `state` vacío o distinto
     * el pedido queda en fallo.
     *
     * @param parametros los parámetros de la vuelta (`code`, `state`, o `error`).
     * @param nombrePorDefecto nombre si la cuenta no trae uno, por plataforma.
     * @return `Conectada` si canjeó, o `Error` con el aviso ya censurado.
     */
    fun atender(parametros: Map<String, String>, nombrePorDefecto: (Plataforma) -> String): EstadoDeCuenta {
        // Without a stored request nothing is written, because there is no request to mark as
        // failed.
        val pendiente = almacen.pendiente() ?: return EstadoDeCuenta.Error(VUELTA_AJENA)
        val recibido = parametros["state"].orEmpty()
        // An empty `state` is rejected even when the stored one is also empty, so a return without
        // `state` never matches. A mismatch still marks the stored request as failed.
        if (recibido.isEmpty() || recibido != pendiente.state) {
            return fallar(pendiente, VUELTA_AJENA)
        }
        // The provider's error is read only after `state` matches, so an error from an unrelated
        // return cannot fail this request. `error_description` is preferred over the bare error
        // code.
        parametros["error"]?.takeUnless { it.isEmpty() }?.let {
            return fallar(pendiente, parametros["error_description"] ?: it)
        }
        val codigo = parametros["code"].orEmpty()
        if (codigo.isEmpty()) return fallar(pendiente, "")
        return canjear(pendiente, codigo, nombrePorDefecto(pendiente.plataforma))
    }

    /**
     * Cancela el pedido en curso: borra lo pendiente solo si no estaba en fallo
     * (un fallo visible se conserva).
     */
    fun cancelar() {
        val pendiente = almacen.pendiente() ?: return
        // A failed request stays so its error remains visible until the next start, connection or
        // matching disconnect.
        if (!pendiente.fallo) almacen.guardarPendiente(null)
    }

    /**
     * Desconecta la cuenta. Borra también el pedido pendiente si es de la misma
     * plataforma, así desconectar YouTube no borra el fallo fijado de un pedido de Facebook.
     *
     * @param plataforma a desconectar.
     */
    fun desconectar(plataforma: Plataforma) {
        almacen.borrar(plataforma)
        val pendiente = almacen.pendiente()
        if (pendiente == null || pendiente.plataforma == plataforma) almacen.guardarPendiente(null)
    }

    /** Canjea el [codigo] y lee la cuenta; un fallo queda guardado en el pedido. */
    private fun canjear(pendiente: PendienteDeCuenta, codigo: String, nombrePorDefecto: String): EstadoDeCuenta {
        val cliente = clienteDe(pendiente.plataforma)
        val cuerpo = AutorizacionOAuth.cuerpoForm(
            AutorizacionOAuth.camposCanje(codigo, cliente.redirectUri, cliente.clientId, pendiente.verifier),
        )
        // A transport exception becomes a failure with an empty detail, so the exception text is
        // never stored or shown.
        val respuesta = runCatching { transporte.postFormulario(cliente.proveedor.baseToken, cuerpo) }
            .getOrElse { return fallar(pendiente, "") }
        return when (val token = LectorRespuestaToken.leer(respuesta.cuerpo)) {
            is ResultadoToken.Exito -> {
                val lectura = leerLaCuenta(pendiente.plataforma, token.accessToken)
                guardarLaCuenta(pendiente.plataforma, token.accessToken, lectura.nombre?.takeUnless { it.isBlank() } ?: nombrePorDefecto, lectura.paginas, lectura.foto)
            }
            is ResultadoToken.Error -> fallar(pendiente, token.mensaje)
        }
    }

    /**
     * Completa la cuenta guardada con una consulta a la red cuando le falta la foto de la
     * cuenta o la de alguna página, o cuando su nombre coincide con el de una página (en ese
     * caso toma el nombre leído si no está en blanco). Si no falta nada, devuelve la cuenta
     * tal cual; solo la escribe si cambió.
     */
    fun completarLaCuenta(plataforma: Plataforma): CuentaConectada? {
        val cuenta = almacen.cuenta(plataforma) ?: return null
        val faltaFotoDeCuenta = cuenta.foto == null
        val faltaFotoDePagina = cuenta.paginas.any { it.foto == null }
        // A name equal to a page name suggests an earlier fallback to the first page's name, so
        // the profile is read again.
        val nombreDeCuentaEsDePagina = cuenta.paginas.any { it.nombre == cuenta.nombre }
        if (!faltaFotoDeCuenta && !faltaFotoDePagina && !nombreDeCuentaEsDePagina) return cuenta
        val lectura = leerLaCuenta(cuenta.plataforma, cuenta.accessToken)
        // The stored name is replaced only in that case, and only by a non-blank read name.
        val nombre = if (nombreDeCuentaEsDePagina && !lectura.nombre.isNullOrBlank()) lectura.nombre else cuenta.nombre
        val completa = cuenta.copy(
            nombre = nombre,
            foto = cuenta.foto ?: lectura.foto,
            paginas = cuenta.paginas.map { pagina ->
                pagina.copy(foto = pagina.foto ?: lectura.paginas.firstOrNull { it.id == pagina.id }?.foto)
            },
        )
        // Data-class equality avoids a write when the read added nothing.
        if (completa != cuenta) almacen.guardar(completa)
        return completa
    }

    /** [completarLaCuenta] para cada una de las [cuentas]. */
    fun completarFotos(cuentas: List<CuentaConectada>): List<CuentaConectada> =
        cuentas.mapNotNull { completarLaCuenta(it.plataforma) }

    /** Guarda la cuenta (nombres con el token censurado) y cierra el pedido; devuelve `Conectada`. */
    private fun guardarLaCuenta(
        plataforma: Plataforma,
        token: String,
        nombreCrudo: String,
        paginas: List<ParPaginaFacebook> = emptyList(),
        foto: String? = null,
    ): EstadoDeCuenta {
        // The token is scrubbed from the display names before they are persisted.
        val nombre = Redaccion.ocultar(nombreCrudo, listOf(token))
        val limpias = paginas.map { it.copy(nombre = Redaccion.ocultar(it.nombre, listOf(token))) }
        val cuenta = CuentaConectada(plataforma, nombre, token, limpias, foto)
        almacen.guardar(cuenta)
        // This clears the single pending slot whichever platform it belongs to, so connecting one
        // platform also drops another platform's pending request or failure.
        almacen.guardarPendiente(null)
        return EstadoDeCuenta.Conectada(cuenta)
    }

    /** Lo leído de una cuenta: nombre, páginas y avatar (todos opcionales). */
    private data class LecturaDeCuenta(val nombre: String?, val paginas: List<ParPaginaFacebook> = emptyList(), val foto: String? = null)

    /**
     * Lee lo que la plataforma reconoce de la cuenta: YouTube su canal solo; Facebook las
     * paginas y su nombre de cuenta. Una consulta fallida NO tumba la conexion: devuelve
     * sin nombre y el flujo usa el por defecto, conectando igual.
     */
    private fun leerLaCuenta(plataforma: Plataforma, token: String): LecturaDeCuenta = try {
        when (plataforma) {
            Plataforma.YOUTUBE -> {
                val cuerpo = transporte.get(DIRECCION_CANAL_YOUTUBE, "Bearer $token").cuerpo
                LecturaDeCuenta(LectorTransmision.nombreCanalYoutube(cuerpo), foto = LectorTransmision.fotoCanalYoutube(cuerpo))
            }
            Plataforma.FACEBOOK -> {
                val paginas = LectorTransmision.paginasFacebook(
                    transporte.get(DIRECCION_PAGINAS_FACEBOOK, "Bearer $token").cuerpo,
                )
                // Sin perfil se sigue con las páginas: el nombre cae al de la primera.
                val perfil = runCatching { transporte.get(DIRECCION_PERFIL_FACEBOOK, "Bearer $token").cuerpo }.getOrDefault("")
                LecturaDeCuenta(LectorTransmision.nombreFacebook(perfil) ?: paginas.firstOrNull()?.nombre, paginas, LectorTransmision.fotoFacebook(perfil))
            }
        }
    } catch (e: Throwable) {
        LecturaDeCuenta(nombre = null)
    }

    /** Guarda el pedido en fallo con el aviso ya censurado (verifier y state fuera del texto) y lo devuelve. */
    private fun fallar(pendiente: PendienteDeCuenta, motivo: String): EstadoDeCuenta {
        // Trimming after redaction means an empty motive is stored as an empty detail.
        val limpio = Redaccion.ocultar(motivo, listOf(pendiente.verifier, pendiente.state)).trim()
        almacen.guardarPendiente(pendiente.copy(fallo = true, detalle = limpio))
        return EstadoDeCuenta.Error(limpio)
    }

    // 32 random bytes encode to 43 URL-safe characters without padding (256 bits / 6 bits per
    // character, rounded up).
    private fun estadoAleatorio(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(aleatorio(BYTES_DE_ESTADO))
}
