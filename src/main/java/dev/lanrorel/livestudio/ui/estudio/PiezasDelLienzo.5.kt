package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo

@Composable
fun ImagenesDelCarrusel(
    imagenes: List<String>,
    medios: MediosDelCarrusel,
    seleccionada: Int,
    copiando: Boolean,
    puedeAgregar: Boolean,
    alAgregar: () -> Unit,
    alSeleccionar: (Int) -> Unit,
    alMover: (Int, Int) -> Unit,
    alQuitar: (Int) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RotuloDelAjuste(texto = stringResource(R.string.lienzo_imagenes))
            // Adding is blocked while a copy is running, not only when puedeAgregar is false.
            BotonDelLienzo(
                texto = stringResource(R.string.lienzo_agregar),
                nombre = stringResource(R.string.cd_lienzo_agregar),
                alTocar = alAgregar,
                habilitado = puedeAgregar && !copiando,
            )
        }

        // The counter and the move and remove buttons exist only for a non-empty list.
        if (imagenes.isEmpty()) {
            Text(
                text = stringResource(R.string.lienzo_sin_medios),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                // Keys pair index and name, so a name listed twice still gets a unique key, which
                // LazyRow requires. A moved image gets a new key and its item is rebuilt.
                itemsIndexed(
                    imagenes,
                    key = { indice, nombre -> "$indice-$nombre" },
                ) { indice, nombre ->
                    ItemDelCarrusel(
                        indice = indice,
                        nombre = nombre,
                        imagenes = imagenes,
                        medios = medios,
                        seleccionada = seleccionada,
                        alSeleccionar = alSeleccionar,
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The position is shown 1-based: index 0 of three images reads as 1 of 3.
                Text(
                    text = stringResource(R.string.lienzo_cantidad, seleccionada + 1, imagenes.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = Tipo.chipDeEstado,
                )
                // The weighted spacer pushes the three buttons to the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_mover_izquierda),
                    nombre = stringResource(R.string.cd_lienzo_mover_izquierda, seleccionada + 1),
                    alTocar = { moverAnteriorDelCarrusel(alMover, seleccionada) },
                    habilitado = seleccionada > 0,
                )
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_mover_derecha),
                    nombre = stringResource(R.string.cd_lienzo_mover_derecha, seleccionada + 1),
                    alTocar = { moverSiguienteDelCarrusel(alMover, seleccionada) },
                    habilitado = seleccionada < imagenes.lastIndex,
                )
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_quitar),
                    nombre = stringResource(R.string.cd_lienzo_quitar, seleccionada + 1),
                    alTocar = { quitarDelCarrusel(alQuitar, seleccionada) },
                )
            }
        }
    }
}

/**
 * Moves toward the start: from 2 it calls alMover(2, 1). Index 0 has no left neighbour, so nothing
 * is sent.
 */
private fun moverAnteriorDelCarrusel(alMover: (Int, Int) -> Unit, seleccionada: Int) {
    if (seleccionada <= 0) return
    alMover(seleccionada, seleccionada - 1)
}

/**
 * Only a negative index is rejected here. The button that calls this is disabled at lastIndex.
 */
private fun moverSiguienteDelCarrusel(
    alMover: (Int, Int) -> Unit,
    seleccionada: Int,
) {
    if (seleccionada < 0) return
    alMover(seleccionada, seleccionada + 1)
}

/**
 * A negative index is dropped before alQuitar is called.
 */
private fun quitarDelCarrusel(
    alQuitar: (Int) -> Unit,
    seleccionada: Int,
) {
    if (seleccionada < 0) return
    alQuitar(seleccionada)
}
