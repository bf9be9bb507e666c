package dev.lanrorel.livestudio

import dev.lanrorel.livestudio.core.VeredictoDeVersion
import dev.lanrorel.livestudio.core.VersionActualizacion

/**
 * Compara la version instalada contra el texto de version.json descargado.
 */
internal fun InicioActivity.veredictoActualizarApp(): VeredictoDeVersion =
    VersionActualizacion.comparar(versionInstalada(), textoRemoto("https://updates.example/version.json"))
