package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.core.auth.TerminarPublicacion

/** Manda a cerrar cada transmisión de Facebook de la lista de ids. */
private suspend fun terminarLasPublicaciones(
	ids: List<String>,
	terminar: TerminarPublicacion,
	token: String,
) {
	// Ids are closed in order; one throwing call stops the rest.
	for (id in ids) terminar.terminarFacebookPorId(id, token)
}
