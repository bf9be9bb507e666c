package dev.lanrorel.livestudio.ui.preparacion.pasos.destinos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.ui.preparacion.AccionesDelAsistente
import dev.lanrorel.livestudio.ui.preparacion.ConfiguracionDeLaSalida
import dev.lanrorel.livestudio.ui.preparacion.ModeloDeDestinos
import dev.lanrorel.livestudio.ui.preparacion.RotuloDeSeccion
import dev.lanrorel.livestudio.ui.preparacion.CamposDeLaPublicacion
import dev.lanrorel.livestudio.ui.preparacion.SelectorDeCalidadDelVideo
import dev.lanrorel.livestudio.ui.preparacion.SelectorDeDestinoDeFacebook
import dev.lanrorel.livestudio.ui.preparacion.SelectorDeVisibilidadDeFacebook
import dev.lanrorel.livestudio.ui.preparacion.SelectorDeVisibilidadDeYoutube
import dev.lanrorel.livestudio.ui.preparacion.SalidaDeDestino
import dev.lanrorel.livestudio.ui.preparacion.TarjetaDeSalida
import dev.lanrorel.livestudio.ui.preparacion.TarjetaDelServidorPropio
import dev.lanrorel.livestudio.ui.preparacion.EnlaceDeAgregarServidor
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * Paso de destinos del asistente: textos de la publicación, salidas, servidor propio y calidad
 * del video.
 *
 * El campo del servidor propio nace plegado detrás de un enlace "Agregar servidor"; si ya estaba
 * encendido o trae una dirección queda a la vista.
 *
 * El modelo y las acciones vienen por parámetro.
 *
 * @param modelo estado del paso — [ModeloDeDestinos].
 * @param acciones callbacks del paso — [AccionesDelAsistente].
 * @param modificador aplica al contenedor del paso.
 */
@Composable
fun PasoDestinos(
    modelo: ModeloDeDestinos,
    acciones: AccionesDelAsistente,
    modificador: Modifier = Modifier,
) {
    // Arranca abierto si el servidor propio ya está encendido (o trae una dirección); si no,
    // nace plegado detrás del enlace "Agregar servidor".
    var servidorALaVista by rememberSaveable { mutableStateOf(modelo.servidorActivo || modelo.direccion.isNotBlank()) }

    // Xl spacing separates the title and the three sections, while items inside each section use
    // Sm.
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xl),
    ) {
        // A fixed 26 sp size with a 32 sp line height overrides the theme's displaySmall metrics.
        Text(
            text = stringResource(R.string.destinations_title),
            style = MaterialTheme.typography.displaySmall.copy(fontSize = 26.sp, lineHeight = 32.sp),
            color = MaterialTheme.colorScheme.onSurface,
        )

        // Título y descripción de la publicación, comunes a todas las salidas.
        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            RotuloDeSeccion(stringResource(R.string.destinos_publication_title))
            CamposDeLaPublicacion(
                titulo = modelo.titulo,
                tituloSugerido = modelo.tituloSugerido,
                descripcion = modelo.descripcion,
                descripcionSugerida = modelo.descripcionSugerida,
                alEscribirTitulo = acciones.alEscribirTitulo,
                alEscribirDescripcion = acciones.alEscribirDescripcion,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            // The top padding widens the gap after the publication section to Xl plus Sm. The
            // publication label has none because it follows the screen title.
            RotuloDeSeccion(texto = stringResource(R.string.destinos_section_outputs), modificador = Modifier.padding(top = Espacio.sm))
            // One card per entry, in the order of modelo.salidas. With an empty list this section
            // shows only its label and the server card or link.
            modelo.salidas.forEach { salida ->
                TarjetaDeSalida(
                    salida = salida,
                    // Una salida sin plataforma es la grabación: activar y desactivar la alternan.
                    alActivar = { salida.plataforma?.let(acciones.alActivar) ?: acciones.alAlternarGrabar() },
                    alDesactivar = { salida.plataforma?.let(acciones.alDesactivar) ?: acciones.alAlternarGrabar() },
                    // Conectar y desconectar solo aplican a salidas con plataforma.
                    alConectar = { salida.plataforma?.let(acciones.alConectar) },
                    alDesconectar = { salida.plataforma?.let(acciones.alDesconectar) },
                ) {
                    // Only this body differs between outputs. It depends on each output's own
                    // configuracion.
                    ConfiguracionDeLaSalidaDe(salida = salida, acciones = acciones)
                }
            }

            // Servidor propio: plegado detrás del enlace hasta que se lo abre; una vez a la vista
            // queda abierto.
            if (servidorALaVista) {
                // The card title and the switch label share one string. Switching the server off
                // later does not fold the card back, because nothing here sets servidorALaVista to
                // false.
                TarjetaDelServidorPropio(
                    nombre = stringResource(R.string.destination_server),
                    nombreAccesible = stringResource(R.string.destination_server),
                    activo = modelo.servidorActivo,
                    direccion = modelo.direccion,
                    direccionInvalida = modelo.direccionInvalida,
                    alAlternar = acciones.alAlternarServidor,
                    alEscribir = acciones.alEscribirDireccion,
                )
            } else {
                // Opening only changes this local flag. The server stays off until it is switched
                // on inside the card, since activo still comes from modelo.servidorActivo.
                EnlaceDeAgregarServidor(
                    texto = stringResource(R.string.destinos_agregar_servidor),
                    alTocar = { servidorALaVista = true },
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
            // This uses the same extra top padding as the outputs label, so both sections open
            // with the same gap.
            RotuloDeSeccion(texto = stringResource(R.string.destinos_section_quality), modificador = Modifier.padding(top = Espacio.sm))
            SelectorDeCalidadDelVideo(
                calidad = modelo.calidadElegida,
                alElegir = acciones.alElegirCalidad,
            )
        }
    }

}

/**
 * Lo que esta salida pide para publicarse: YouTube elige su privacidad y Facebook dónde y cómo
 * se muestra. Las salidas sin configuración no piden nada.
 */
@Composable
private fun ConfiguracionDeLaSalidaDe(salida: SalidaDeDestino, acciones: AccionesDelAsistente) {
    when (val configuracion = salida.configuracion) {
        // Outputs without configuration get an empty card body.
        ConfiguracionDeLaSalida.Ninguna -> Unit
        is ConfiguracionDeLaSalida.Youtube -> SelectorDeVisibilidadDeYoutube(
            visibilidad = configuracion.visibilidad,
            alElegir = acciones.alElegirVisibilidad,
        )
        // El selector del destino muestra la foto y el nombre de la cuenta de la salida.
        is ConfiguracionDeLaSalida.Facebook -> {
            SelectorDeDestinoDeFacebook(
                destino = configuracion.destino,
                paginas = configuracion.paginas,
                alElegir = acciones.alElegirDestinoDeFacebook,
                fotoDelPerfil = salida.foto,
                nombreDelPerfil = salida.nombreDeLaCuenta,
            )
            // La visibilidad solo se elige cuando el destino es el perfil.
            if (configuracion.destino is DestinoDeFacebook.Perfil) {
                // Moving the destination away from the profile hides this selector, but nothing
                // here clears configuracion.visibilidad, so the earlier choice stays in the model.
                SelectorDeVisibilidadDeFacebook(
                    visibilidad = configuracion.visibilidad,
                    alElegir = acciones.alElegirVisibilidadDeFacebook,
                )
            }
        }
    }
}
