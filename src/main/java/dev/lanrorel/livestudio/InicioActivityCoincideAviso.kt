package dev.lanrorel.livestudio

import dev.lanrorel.livestudio.core.AvisoDeVersion
import dev.lanrorel.livestudio.core.VersionActualizacion
import java.io.File

/** Comprueba que el SHA-256 del archivo descargado coincide con el del aviso. */
internal fun coincideAviso(aviso: AvisoDeVersion, destino: File): Boolean =
    VersionActualizacion.coincideSha256(aviso.sha256, destino)
