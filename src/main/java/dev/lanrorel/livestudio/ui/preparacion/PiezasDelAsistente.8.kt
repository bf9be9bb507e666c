package dev.lanrorel.livestudio.ui.preparacion

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.ui.theme.formaRedonda

// Round emblem: shows the logo when there is one and it is not empty, otherwise the icon;
// an empty emblem gets a dotted ring instead of a filled, bordered background.
@Composable
private fun EscudoDelAsistente(color: Int, logo: Bitmap?, tamano: Dp, anillo: Dp, dibujo: ImageVector, dibujoDe: Dp, vacio: Boolean) {
  // Clip comes before background so the fill is round rather than square; the Int is read as a
  // packed ARGB color for the ring.
  val cerco = when { vacio -> Modifier .cantoPunteado(formaRedonda, MaterialTheme .colorScheme .outline, anillo) else -> Modifier .clip(shape = formaRedonda) .background(color = MaterialTheme .colorScheme .primaryContainer) .border(width = anillo, color = Color
(color), shape = formaRedonda) }
  // An empty emblem never shows the logo, even when one is passed; Crop fills the circle and the
  // clip trims the corners.
  Box(modifier = Modifier
  .size(size = tamano) .then(other = cerco), contentAlignment = Alignment
  .Center) { when { logo != null && !vacio -> Image(bitmap = logo .asImageBitmap(), contentDescription = null, modifier = Modifier
  .fillMaxSize(), contentScale = ContentScale
  .Crop) else -> { val tinte = when { vacio -> MaterialTheme .colorScheme .onSurfaceVariant else -> MaterialTheme .colorScheme .onPrimaryContainer }
  // The tint matches what lies beneath: primaryContainer when filled, bare surface when empty.
  Icon(imageVector = dibujo, contentDescription = null, modifier = Modifier
  .size(size = dibujoDe), tint = tinte) } } }
}
