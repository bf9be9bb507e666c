package dev.lanrorel.livestudio.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.math.BigInteger
import java.security.MessageDigest

/** El veredicto contra la versión instalada y la verificación del APK descargado. */
class VersionActualizacionTest {
    @get:Rule
    val carpeta = TemporaryFolder()

    private fun aviso(code: String, resto: String = "") =
        """{"versionCode": $code, "versionName": "0.1.$code", "sha256": "ab", "apk": "livestudio.apk"$resto}"""

    @Test
    fun veredictosContraLaInstalada() {
        assertEquals(
            VeredictoDeVersion.HayNueva(AvisoDeVersion(120, "0.1.120", 2048L, "ab", "2026-12-01", "livestudio.apk")),
            VersionActualizacion.comparar(119, aviso("120", """, "size": 2048, "fecha": "2026-12-01"""")),
        )
        assertEquals(VeredictoDeVersion.Ultima("0.1.119"), VersionActualizacion.comparar(119, aviso("119")))
        assertEquals(VeredictoDeVersion.ServidorAtrasado("0.1.118"), VersionActualizacion.comparar(119, aviso("118")))
        // Broken JSON, a missing APK, a zero version or a blank hash: no verdict.
        for (malo in listOf("{", """{"versionCode": 120, "versionName": "x", "sha256": "ab"}""", aviso("0"),
            aviso("120").replace("\"ab\"", "\" \""))) {
            assertEquals(malo, VeredictoDeVersion.Ilegible, VersionActualizacion.comparar(119, malo))
        }
        // The size is optional: a negative one reads as unknown.
        assertEquals(0L, VersionActualizacion.leerAviso(aviso("120", """, "size": -5"""))!!.tamano)
    }

    @Test
    fun sha256DelApk() {
        val corto = carpeta.newFile().apply { writeText("abc") }
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", VersionActualizacion.sha256De(corto))
        assertTrue(VersionActualizacion.coincideSha256("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", corto))
        // Larger than one read block, so the digest spans several reads.
        val bytes = ByteArray(200_000) { (it * 31).toByte() }
        val largo = carpeta.newFile().apply { writeBytes(bytes) }
        val esperado = "%064x".format(BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)))
        assertEquals(esperado, VersionActualizacion.sha256De(largo))
        assertFalse(VersionActualizacion.coincideSha256(esperado, corto))
    }
}
