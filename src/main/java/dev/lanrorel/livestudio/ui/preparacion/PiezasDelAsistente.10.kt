package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta
import dev.lanrorel.livestudio.ui.componentes.AvatarDeCuenta
import dev.lanrorel.livestudio.ui.theme.Espacio

// Account row of an output destination: a line of text and, where it applies, a connect
// button for each account state, plus the optional note below it.
@Composable
@Suppress("FunctionName")
private fun FilaDeLaCuentaDeLaSalida(
    salida: SalidaDeDestino,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every branch gives its text weight(1f), so the text takes the width left over and
            // the connect button keeps its natural size at the end of the row.
            when (val cuenta = salida.cuenta) {
                EstadoDeCuenta.SinConectar -> {
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_sin_conectar),
                        modificador = Modifier.weight(1f),
                    )
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }

                // No button while connecting, so connect cannot be tapped again until the state
                // changes.
                EstadoDeCuenta.Conectando ->
                    LineaDeLaCuenta(
                        texto = stringResource(R.string.cuenta_conectando),
                        modificador = Modifier.weight(1f),
                    )

                is EstadoDeCuenta.Conectada -> {
                    val nombre = cuenta.cuenta.nombre
                    val s = stringResource(R.string.cuenta_conectada, nombre)

                    // Merged semantics with the full sentence in s make the avatar and name read
                    // as one item, not as the bare name.
                    Row(
                        modifier =
                            Modifier.weight(1f).semantics(mergeDescendants = true) {
                                contentDescription = s
                            },
                        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AvatarDeCuenta(
                            nombre = cuenta.cuenta.nombre,
                            foto = cuenta.cuenta.foto,
                            tamano = MedidaDelAsistente.fotoDeLaCuenta,
                            tamanoTexto = 10.sp,
                        )
                        // One line with an ellipsis keeps a long account name from making the row
                        // taller.
                        Text(
                            text = nombre,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.5.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                }

                is EstadoDeCuenta.Error -> {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        LineaDeLaCuenta(texto = stringResource(R.string.cuenta_error))
                        // A blank reason is skipped, so only the generic error line shows.
                        if (cuenta.motivo.isNotBlank()) {
                            LineaDeLaCuenta(texto = cuenta.motivo)
                        }
                    }
                    // The error state offers connect again, calling the same alConectar as
                    // SinConectar.
                    BotonDeLaCuenta(
                        texto = stringResource(R.string.action_connect),
                        alTocar = alConectar,
                    )
                }
            }
        }
        // The note sits below the row in every account state; null shows nothing.
        salida.nota?.let { LineaDeLaCuenta(texto = it) }
    }
}
