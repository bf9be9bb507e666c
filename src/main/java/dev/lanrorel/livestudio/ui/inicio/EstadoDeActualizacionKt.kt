@file:JvmName("EstadoDeActualizacionKt")

package dev.lanrorel.livestudio.ui.inicio

import dev.lanrorel.livestudio.core.VeredictoDeVersion

/**
 * Only a HayNueva verdict counts as an update. Every other verdict, and null, gives false.
 */
fun hayActualizacion(veredicto: VeredictoDeVersion?): Boolean =
    veredicto is VeredictoDeVersion.HayNueva
