package dev.lanrorel.livestudio.estudio

/**
 * El orden es de lo más específico a lo más general: si hay una hoja abierta la
 * cierra; si no y está al aire manda la app al fondo; en vista previa cierra.
 */
fun queHaceElBack(hayHojaDeRepeticion: Boolean, alAire: Boolean): DestinoDelBack = when {
    // An open sheet wins even on air, so back closes it first.
    hayHojaDeRepeticion -> DestinoDelBack.CERRAR_LA_HOJA
    alAire -> DestinoDelBack.AL_FONDO
    else -> DestinoDelBack.SALIR
}
