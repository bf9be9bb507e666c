package dev.lanrorel.livestudio.core

import dev.lanrorel.livestudio.core.auth.LectorJson
import java.io.File
import java.security.MessageDigest

/**
 * El aviso de versión: un manifiesto JSON que describe el APK publicado.
 *
 * ```
 * { "versionCode": 1, "versionName": "1.0.0", "sha256": "…", "size": 12345678,
 *   "fecha": "…", "apk": "…" }
 * ```
 *
 * `leerAviso` y `comparar` deciden sin red; `sha256De` calcula el digest del APK ya descargado de a
 * bloques, sin cargarlo entero en memoria.
 */
object VersionActualizacion {

    /** Lee el manifiesto. `null` si el JSON es inválido o le faltan versión, nombre, hash o APK. */
    fun leerAviso(texto: String): AvisoDeVersion? {
        val mapa = LectorJson.objeto(texto) ?: return null
        // Only a finite number of at least 1 is accepted as a versionCode. NaN, infinities, zero
        // and negatives reject the whole manifest.
        val numero = (mapa["versionCode"] as? Double)?.takeIf { it.isFinite() && it >= 1.0 } ?: return null
        // toInt truncates, so 2.9 becomes 2. Values above Int.MAX_VALUE clamp to Int.MAX_VALUE.
        val code = numero.toInt()
        val name = mapa.texto("versionName") ?: return null
        val sha256 = mapa.texto("sha256") ?: return null
        val apk = mapa.texto("apk") ?: return null
        // Size is optional. A missing, non-positive or non-finite size becomes 0L instead of
        // rejecting the manifest.
        val size = (mapa["size"] as? Double)?.takeIf { it.isFinite() && it > 0.0 }?.toLong() ?: 0L
        val fecha = mapa.texto("fecha").orEmpty()
        return AvisoDeVersion(code, name, size, sha256, fecha, apk)
    }

    /** El veredicto puro contra la versión [instalada]. Sin JSON legible, se abstiene ([Ilegible]). */
    fun comparar(instalada: Int, texto: String): VeredictoDeVersion {
        val aviso = leerAviso(texto) ?: return VeredictoDeVersion.Ilegible
        return when {
            // Only a strictly higher code is offered as an update. A lower one means the server
            // lags the installed build.
            aviso.versionCode > instalada -> VeredictoDeVersion.HayNueva(aviso)
            aviso.versionCode == instalada -> VeredictoDeVersion.Ultima(aviso.versionName)
            else -> VeredictoDeVersion.ServidorAtrasado(aviso.versionName)
        }
    }

    /** SHA-256 del archivo en hex minúscula, leído por bloques. */
    fun sha256De(archivo: File): String {
        val digest = MessageDigest.getInstance(SHA_256)
        archivo.inputStream().use { entrada ->
            val buffer = ByteArray(BLOQUE)
            while (true) {
                // read returns -1 at end of stream. Only the leido bytes actually filled are
                // hashed, so short reads are fine.
                val leido = entrada.read(buffer)
                if (leido < 0) break
                digest.update(buffer, 0, leido)
            }
        }
        // Each byte becomes two lowercase hex digits, so the result is always 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Compara el hash esperado con el del archivo, sin distinguir mayúsculas. */
    fun coincideSha256(esperadoSha256: String, archivo: File): Boolean =
        sha256De(archivo).equals(esperadoSha256, ignoreCase = true)

    /** El texto de la [clave], o `null` si falta, no es texto o viene en blanco. */
    private fun Map<String, Any?>.texto(clave: String): String? =
        (get(clave) as? String)?.takeIf { it.isNotBlank() }

    private const val BLOQUE = 64 * 1024
    private const val SHA_256 = "SHA-256"
}
