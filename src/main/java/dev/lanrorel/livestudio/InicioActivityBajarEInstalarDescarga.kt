package dev.lanrorel.livestudio

import dev.lanrorel.livestudio.core.AvisoDeVersion
import java.io.File

/**
 * Descarga la version indicada en el archivo destino, mostrando el progreso.
 */
internal suspend fun InicioActivity.bajarEInstalarDescarga(
    version: AvisoDeVersion,
    file: File,
) {
    // Each percentage reported by descargar goes unchanged to mostrarProgreso.
    descargar(version, file) { pct -> mostrarProgreso(pct) }
}
