package dev.lanrorel.livestudio.core

/**
 * Datos de una versión disponible: código, nombre, tamaño, hash SHA-256, fecha y APK.
 */
data class AvisoDeVersion(
    val versionCode: Int,
    val versionName: String,
    val tamano: Long,
    val sha256: String,
    val fecha: String,
    val apk: String,
)
