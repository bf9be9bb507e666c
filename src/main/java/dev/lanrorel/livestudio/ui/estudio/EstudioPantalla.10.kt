package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.ui.cuenta.AperturaDelNavegador
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * La barra de arriba: una píldora si se cae la red, y un chip por cada
 * salida con su nombre y su estado de conexión. Si además hay una salida
 * con dirección web, se ofrece abrirla.
 */
@Composable
private fun BarraDeArriba(
    estado: EstadoEstudio,
    sinRed: Boolean,
    modificador: Modifier = Modifier,
) {
    Column(
        modifier = modificador,
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        if (sinRed) {
            PildoraDeSinRed(stringResource(R.string.studio_reconnecting))
        }
        // Un chip por destino.
        if (estado.salidas.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
                verticalAlignment = Alignment.Top,
            ) {
                estado.salidas.forEach { salida ->
                    ChipDeDestino(
                        nombre = salida.nombre,
                        estado = salida.estado,
                    )
                }
            }
        }
        // "Abrir la publicación": el primer enlace de una salida que parezca
        // una dirección web.
        val direccionPublica = estado.salidas
            .mapNotNull { it.enlace }
            .firstOrNull { AperturaDelNavegador.pareceUnaDireccion(it) }
        // There is at most one open chip. Outputs without a link, or whose link doesn't look like
        // an address, are skipped.
        if (direccionPublica != null) {
            ChipDeAbrirLaPublicacion(url = direccionPublica)
        }
    }
}

/**
 * Elige qué aviso mostrar cuando hay algo que NO está pasando. Más de un
 * aviso puede ser verdad a la vez (sin cámara Y sin red), y no hace falta
 * mostrarlos todos a la vez: se muestra el de mayor prioridad.
 */

@Composable
private fun avisoDe(modelo: ModeloEstudio): Aviso? {
    val estado = modelo.estado
    val terminada = estado.publicacionesTerminadas.firstOrNull()
    // Only the first output without a connection is named, even if several are down.
    val caido = estado.salidas.firstOrNull { it.estado == EstadoConexion.SIN_CONEXION }
    val mensaje = estado.mensaje
    // The order of the branches is the priority. The first true condition wins, so a missing
    // camera permission hides being offline, and a down destination only shows when nothing above
    // it applies.
    return when {
        modelo.faltaPermisoDeCamara -> Aviso(
            texto = stringResource(R.string.studio_camera_permission),
            etiqueta = stringResource(R.string.action_grant_permission),
        )
        modelo.sinRed -> Aviso(texto = stringResource(R.string.studio_offline))
        // A finished publication is announced only while not streaming, and only the first entry
        // of publicacionesTerminadas is named. This notice carries the action of going back to
        // setup.
        !estado.emitiendo && terminada != null -> Aviso(
            texto = stringResource(R.string.estudio_publicacion_terminada, terminada),
            etiqueta = stringResource(R.string.estudio_volver_al_armado),
            al = AccionDelAviso.VOLVER_AL_ARMADO,
        )
        caido != null -> Aviso(
            texto = stringResource(R.string.studio_destination_down, caido.nombre),
        )
        // The message is shown as it is, not through a string resource.
        mensaje != null -> Aviso(texto = mensaje)
        else -> null
    }
}
