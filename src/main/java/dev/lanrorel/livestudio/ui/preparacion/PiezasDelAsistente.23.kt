package dev.lanrorel.livestudio.ui.preparacion

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.ParPaginaFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

// Opciones de visibilidad, en el orden en que se muestran.
private val VISIBILIDADES_DE_YOUTUBE = listOf(
    VisibilidadDeYoutube.PUBLICA,
    VisibilidadDeYoutube.NO_LISTADA,
    VisibilidadDeYoutube.PRIVADA,
)
private val VISIBILIDADES_DE_FACEBOOK = listOf(
    VisibilidadDeFacebook.PUBLICA,
    VisibilidadDeFacebook.AMIGOS,
    VisibilidadDeFacebook.SOLO_YO,
)

/**
 * Selector de la visibilidad del directo de YouTube.
 */
@Composable
fun SelectorDeVisibilidadDeYoutube(
    visibilidad: VisibilidadDeYoutube,
    alElegir: (VisibilidadDeYoutube) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Labels are resolved during composition, and the chip order follows VISIBILIDADES_DE_YOUTUBE.
    val opciones = VISIBILIDADES_DE_YOUTUBE.map { v ->
        OpcionDelSelector(v, stringResource(nombreDeLaVisibilidad(v)))
    }
    SelectorDeChips(
        null,
        opciones = opciones,
        seleccionada = visibilidad,
        alElegir = alElegir,
        modificador = modificador,
    )
}

/**
 * Selector de la visibilidad del directo de Facebook — simétrico al de YouTube.
 */
@Composable
fun SelectorDeVisibilidadDeFacebook(
    visibilidad: VisibilidadDeFacebook,
    alElegir: (VisibilidadDeFacebook) -> Unit,
    modificador: Modifier = Modifier,
) {
    val opciones = VISIBILIDADES_DE_FACEBOOK.map { v ->
        OpcionDelSelector(v, stringResource(nombreDeLaVisibilidadDeFacebook(v)))
    }
    SelectorDeChips(
        null,
        opciones = opciones,
        seleccionada = visibilidad,
        alElegir = alElegir,
        modificador = modificador,
    )
}

/**
 * Selector del destino del directo de Facebook: el perfil personal o una página. La primera
 * chip es el perfil (con su foto y su nombre, si los hay); las siguientes, una por página,
 * cada una con su propia foto.
 *
 * Si el destino no está entre las opciones, queda seleccionado el perfil.
 */
@Composable
fun SelectorDeDestinoDeFacebook(
    destino: DestinoDeFacebook,
    paginas: List<ParPaginaFacebook>,
    alElegir: (DestinoDeFacebook) -> Unit,
    modificador: Modifier = Modifier,
    fotoDelPerfil: String? = null,
    nombreDelPerfil: String? = null,
) {
    // The explicit type argument keeps the list typed by DestinoDeFacebook, so page options can
    // sit next to the profile one. The profile is added first, so it always leads the chips and is
    // always present to fall back to.
    val opciones = buildList<OpcionDelSelector<DestinoDeFacebook>> {
        add(
            OpcionDelSelector(
                valor = DestinoDeFacebook.Perfil,
                etiqueta = stringResource(R.string.facebook_destination_profile),
                foto = fotoDelPerfil,
                imagen = true,
                nombreQueScandaliza = nombreDelPerfil,
            ),
        )
        // One chip per page, in the given order. An empty list leaves only the profile chip.
        paginas.forEach { pagina ->
            add(
                OpcionDelSelector(
                    valor = DestinoDeFacebook.Pagina(pagina.id, pagina.nombre),
                    // Sin nombre, mejor el id que nada.
                    etiqueta = pagina.nombre.ifBlank { pagina.id },
                    foto = pagina.foto,
                    imagen = true,
                ),
            )
        }
    }
    // Las chips se comparan por la clave, no por el destino entero.
    val seleccion = opciones.firstOrNull { it.valor.clave == destino.clave }
        ?.valor ?: DestinoDeFacebook.Perfil
    // The selection passed here is always the value of one of the options: a page destination no
    // longer in paginas falls back to the profile chip.
    SelectorDeChips(
        null,
        opciones = opciones,
        seleccionada = seleccion,
        alElegir = alElegir,
        desplazable = false,
        modificador = modificador,
    )
}

/**
 * This when has no else branch, so a new visibility stops compilation until it gets a string here.
 */
@StringRes
private fun nombreDeLaVisibilidad(visibilidad: VisibilidadDeYoutube): Int = when (visibilidad) {
    VisibilidadDeYoutube.PUBLICA -> R.string.youtube_visibility_public
    VisibilidadDeYoutube.NO_LISTADA -> R.string.youtube_visibility_unlisted
    VisibilidadDeYoutube.PRIVADA -> R.string.youtube_visibility_private
}

/**
 * Same as above: a new Facebook visibility needs a string here before the code compiles.
 */
@StringRes
private fun nombreDeLaVisibilidadDeFacebook(visibilidad: VisibilidadDeFacebook): Int = when (visibilidad) {
    VisibilidadDeFacebook.PUBLICA -> R.string.facebook_visibility_public
    VisibilidadDeFacebook.AMIGOS -> R.string.facebook_visibility_friends
    VisibilidadDeFacebook.SOLO_YO -> R.string.facebook_visibility_self
}
