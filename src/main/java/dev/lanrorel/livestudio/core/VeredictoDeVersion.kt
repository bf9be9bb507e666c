package dev.lanrorel.livestudio.core

/** Lo que se concluyó al comparar la versión instalada con la del servidor. */
sealed interface VeredictoDeVersion {
    /** Estamos al día con [versionName]. */
    data class Ultima(val versionName: String) : VeredictoDeVersion

    /** Hay versión nueva: el aviso la describe. */
    data class HayNueva(val aviso: AvisoDeVersion) : VeredictoDeVersion

    /** El servidor va atrasado; [versionNameServidor] es el nombre que trae. */
    data class ServidorAtrasado(val versionNameServidor: String) : VeredictoDeVersion

    /** No se pudo leer la respuesta. */
    data object Ilegible : VeredictoDeVersion
}
