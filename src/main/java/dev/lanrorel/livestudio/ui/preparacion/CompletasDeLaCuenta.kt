package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.auth.CuentaConectada

/**
 * Completa la cuenta de cada plataforma incompleta; las que fallan se descartan.
 */
internal fun AsistenteActivity.completasDeLaCuenta(incompletas: List<CuentaConectada>): List<CuentaConectada> =
    incompletas.mapNotNull { runCatching { flujoDeCuenta.completarLaCuenta(it.plataforma) }.getOrNull() }
