package dev.lanrorel.livestudio.core.auth

/**
 * Un proveedor del ciclo de conexión guiada: a dónde llevar al navegador, a dónde
 * canjear el código, y qué permisos pedir.
 */
data class ProveedorOAuth(
    val baseAutorizacion: String,
    val baseToken: String,
    val permisos: List<String>,
) {
    /**
     * Fixed provider entries. Google's scope is a full URL, while Facebook's are bare permission
     * names. Both Facebook URLs carry the Graph API version in their path, so change them
     * together.
     */
    companion object {
        /** YouTube, con el alcance youtube.force-ssl. */
        val GOOGLE = ProveedorOAuth(
            baseAutorizacion = "https://accounts.google.com/o/oauth2/v2/auth",
            baseToken = "https://oauth2.googleapis.com/token",
            permisos = listOf("https://www.googleapis.com/auth/youtube.force-ssl"),
        )

        /** Facebook, con permisos de páginas y de publicación de vídeo. */
        val FACEBOOK = ProveedorOAuth(
            baseAutorizacion = "https://www.facebook.com/v21.0/dialog/oauth",
            baseToken = "https://graph.facebook.com/v21.0/oauth/access_token",
            permisos = listOf("pages_show_list", "pages_read_engagement", "pages_manage_posts", "publish_video"),
        )
    }
}
