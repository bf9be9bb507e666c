package dev.lanrorel.livestudio.ui.cuenta

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResultRegistryOwner
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Abre el flujo de inicio de sesión de Facebook desde la app.
 *
 * Usa `facebook-login`, el SDK de Facebook para Android, y toma el token de acceso que el SDK
 * conserva para la sesión.
 *
 * El resultado vuelve por el registro de resultados de Activity Result. Por eso el llamado debe
 * hacerse sobre la Activity que muestra la pantalla; un Context de aplicación o un servicio no
 * puede recibir el callback del SDK.
 */
object AccesoFacebook {
    private const val ETIQUETA = "LiveStudio/Cuenta"

    /** Permisos de lectura que pide el login. */
    private val PERMISOS = listOf("pages_show_list", "pages_read_engagement")

    /** Pedido aparte para publicar video. */
    private const val PERMISO_DE_PUBLICACION = "publish_video"
    private val PERMISOS_DE_PUBLICACION = listOf(PERMISO_DE_PUBLICACION)

    /** Abre el login de Facebook y entrega un resultado de dominio a la pantalla. */
    fun iniciarSesion(activity: Activity, alTerminar: (ResultadoDeFacebook) -> Unit) {
        // Only an ActivityResultRegistryOwner can receive the SDK result. Any other Activity gets
        // Error right away, and no login screen opens.
        val pantalla = activity as? ActivityResultRegistryOwner
        if (pantalla == null) {
            alTerminar(ResultadoDeFacebook.Error("la pantalla no puede recibir el resultado del SDK"))
            return
        }

        Log.i(ETIQUETA, "abriendo el login de Facebook con $PERMISOS")

        // A fresh CallbackManager is created on every call. The same instance goes to
        // registerCallback and to the login call, so the result reaches this callback.
        val gestor = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            gestor,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Log.i(ETIQUETA, "login de Facebook concedido: permisos ${result.accessToken.permissions}")
                    // The token comes from the SDK's current session, which the SDK sets on
                    // success. A null or blank token becomes Error instead of Conectado.
                    val token = AccessToken.getCurrentAccessToken()?.token
                    alTerminar(
                        if (token.isNullOrBlank()) ResultadoDeFacebook.Error("la sesión no devolvió el token")
                        else ResultadoDeFacebook.Conectado(token),
                    )
                }

                override fun onCancel() {
                    Log.i(ETIQUETA, "login de Facebook cancelado por el operador")
                    alTerminar(ResultadoDeFacebook.Cancelado)
                }

                override fun onError(error: FacebookException) {
                    Log.w(ETIQUETA, "login de Facebook falló: ${error.message}", error)
                    // A FacebookException with a null message yields Error with an empty motivo.
                    alTerminar(ResultadoDeFacebook.Error(error.message.orEmpty()))
                }
            },
        )
        // This call asks for read permissions only. publish_video is requested separately through
        // pedirPermisoDePublicacion.
        LoginManager.getInstance().logInWithReadPermissions(pantalla, gestor, PERMISOS)
    }

    /** Pide `publish_video` por separado del login básico y devuelve el token resultante. */
    fun pedirPermisoDePublicacion(activity: Activity, alTerminar: (ResultadoDeFacebook) -> Unit) {
        val pantalla = activity as? ActivityResultRegistryOwner
        if (pantalla == null) {
            alTerminar(ResultadoDeFacebook.Error("la pantalla no puede recibir el resultado del SDK"))
            return
        }
        Log.i(ETIQUETA, "pidiendo el permiso de publicación de Facebook: $PERMISOS_DE_PUBLICACION")
        val gestor = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            gestor,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Log.i(ETIQUETA, "permiso de publicación concedido: ${result.accessToken.permissions}")
                    // The token is the whole current session after the grant, not a token limited
                    // to publish_video.
                    val token = AccessToken.getCurrentAccessToken()?.token
                    alTerminar(
                        if (token.isNullOrBlank()) ResultadoDeFacebook.Error("la sesión no devolvió el token")
                        else ResultadoDeFacebook.Conectado(token),
                    )
                }

                override fun onCancel() {
                    Log.i(ETIQUETA, "permiso de publicación cancelado por el operador")
                    alTerminar(ResultadoDeFacebook.Cancelado)
                }

                override fun onError(error: FacebookException) {
                    Log.w(ETIQUETA, "permiso de publicación falló: ${error.message}", error)
                    alTerminar(ResultadoDeFacebook.Error(error.message.orEmpty()))
                }
            },
        )
        LoginManager.getInstance().logInWithPublishPermissions(pantalla, gestor, PERMISOS_DE_PUBLICACION)
    }

    /**
     * Returns false when there is no current token, as well as when the grant lacks publish_video.
     */
    fun tienePermisoDePublicacion(): Boolean =
        AccessToken.getCurrentAccessToken()?.permissions?.contains(PERMISO_DE_PUBLICACION) == true

    /**
     * Returns null unless the current session includes publish_video.
     */
    fun tokenConPermisoDePublicacion(): String? =
        if (tienePermisoDePublicacion()) AccessToken.getCurrentAccessToken()?.token else null
}
