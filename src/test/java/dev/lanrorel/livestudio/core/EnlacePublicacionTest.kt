/*
 * Checks how a publish link is built from a platform and a broadcast id, and how the Facebook id
 * is read back from several link shapes.
 */
package dev.lanrorel.livestudio.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** El enlace que se arma al publicar y el id que se recupera de él para terminar el vivo. */
class EnlacePublicacionTest {
    @Test
    fun elIdDeFacebookSaleDelEnlace() {
        // The spaces around 42 are trimmed before the link is built.
        val enlace = EnlacePublicacion.de(Plataforma.FACEBOOK, " 42 ")
        assertEquals("https://www.facebook.com/watch/?v=42", enlace)
        assertEquals("42", EnlacePublicacion.idDeFacebook(enlace))
        // The id comes from the v parameter even among other parameters and a fragment.
        assertEquals("42", EnlacePublicacion.idDeFacebook("https://www.facebook.com/watch/?ref=share&v=42#vivo"))
        // A /videos/<id>/ path also yields the id.
        assertEquals("42", EnlacePublicacion.idDeFacebook("https://www.facebook.com/pagina/videos/42/"))
        assertEquals("42", EnlacePublicacion.idDeFacebook("https://www.facebook.com/pagina/videos/42/?ref=share"))
        // Non-Facebook links give null.
        assertNull(EnlacePublicacion.idDeFacebook("https://www.youtube.com/watch?v=42"))
        assertEquals("https://www.youtube.com/watch?v=abc", EnlacePublicacion.de(Plataforma.YOUTUBE, "abc"))
        // A blank id gives no link.
        assertNull(EnlacePublicacion.de(Plataforma.YOUTUBE, " "))
    }
}
