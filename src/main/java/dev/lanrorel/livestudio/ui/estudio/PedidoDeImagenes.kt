package dev.lanrorel.livestudio.ui.estudio

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** El pedido de un selector de fotos del sistema: una imagen, sin video. */
object PedidoDeImagenes {
    /**
     * Built once and shared; ImageOnly keeps videos out of the picker.
     */
    val TIPO = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
}
