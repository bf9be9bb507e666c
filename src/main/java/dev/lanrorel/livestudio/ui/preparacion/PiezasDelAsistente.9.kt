package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Card for one output. The top row switches the output on and off, the account row appears only
 * for outputs with a platform, and the configuration slot appears only while the output is active.
 */
@Composable
fun TarjetaDeSalida(
    salida: SalidaDeDestino,
    alActivar: () -> Unit,
    alDesactivar: () -> Unit,
    alConectar: () -> Unit,
    alDesconectar: () -> Unit,
    modificador: Modifier = Modifier,
    configuracion: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                color = Cromo.pieza,
            )
            .padding(
                start = MedidaDelAsistente.rellenoDeLaFila,
                top = Espacio.md,
                end = MedidaDelAsistente.rellenoDeLaFila,
                bottom = Espacio.md,
            ),
        verticalArrangement = Arrangement.spacedBy(
            Espacio.sm,
        ),
    ) {
        // Toda la fila captura el tacto, y lo que no es control (el
        // logotipo, el nombre) no se pierde fuera del objetivo táctil.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min =
                            MedidaDelAsistente.altoDelInterruptor,
                    )
                    .toggleable(
                        value = salida.activa,
                        enabled = salida.sePuedeActivar,
                        role = Role.Switch,
                        onValueChange = {
                            if (it) alActivar() else alDesactivar()
                        },
                    )
                    .semantics(mergeDescendants = true) { contentDescription = salida.nombre },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement =
                Arrangement.spacedBy(
                    Espacio.sm,
                ),
        ) {
            DibujoDelDestino(
                icono = salida.icono,
                activa = salida.activa,
            )
            // With weight(1f) and a single ellipsized line, a long name shrinks to fit instead of
            // pushing the menu and the switch off the row.
            Text(
                text = salida.nombre,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // El menú solo aparece donde el destino habla de cuentas y
            // hay una conexión conectada que cortar.
            if (salida.plataforma != null
                && salida.cuenta is EstadoDeCuenta.Conectada
            ) {
                MenuDeLaSalida(
                    nombre = salida.nombre,
                    alDesconectar = alDesconectar,
                )
            }
            // The switch gets no callback. Tapping it reaches the row's toggleable, so the switch
            // only shows the state.
            Interruptor(
                activo = salida.activa,
                habilitado = salida.sePuedeActivar,
            )
        }
        // Qué cuenta sale por ella: solo los destinos con plataforma
        // muestran esta fila.
        if (salida.plataforma != null) {
            // This sits outside the toggleable row, so its connect and disconnect actions never
            // switch the output on or off.
            FilaDeLaCuentaDeLaSalida(
                salida = salida,
                alConectar = alConectar,
                alDesconectar = alDesconectar,
            )
        }
        // The slot leaves composition when the output is deactivated, so any remembered state
        // inside it is lost unless it is kept outside.
        if (salida.activa) {
            configuracion()
        }
    }
}
