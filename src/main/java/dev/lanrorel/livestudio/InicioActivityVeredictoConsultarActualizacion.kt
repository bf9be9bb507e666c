package dev.lanrorel.livestudio

import dev.lanrorel.livestudio.core.VeredictoDeVersion
import dev.lanrorel.livestudio.core.VersionActualizacion

/**
 * Consulta al endpoint `version.json` y lo compara con la versión instalada.
 *
 * @return VeredictoDeVersion resultante de la comparación.
 */
internal fun InicioActivity.veredictoConsultarActualizacion(): VeredictoDeVersion =
    VersionActualizacion.comparar(versionInstalada(), textoRemoto("https://updates.example/version.json"))
